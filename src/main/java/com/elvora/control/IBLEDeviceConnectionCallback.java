package com.elvora.control;

public interface IBLEDeviceConnectionCallback {
    /**
     * Reports a connection change for the device at address. status is an int code.
     */
    public void connectionStatusChanged(int status, String address);
}
