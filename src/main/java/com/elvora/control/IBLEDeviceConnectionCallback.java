package com.elvora.control;

public interface IBLEDeviceConnectionCallback {
    /**
     * Reports a connection change for the device named bleName. type is an int code.
     */
    public void connectionStatusChanged(int type, String bleName);
}
