/*
 * Plain data holder for a discovered IP device. The constructor fills six public fields by
 * position, while the manufacturer, friendly-name and URL fields start empty and are left for
 * callers to set.
 */
package com.elvora.control;

public class IPDeviceInfo {



    public String Codeset;
    public String Description;
    public String Modes;
    public String Brand;
    public String ModelNumber;
    public String DeviceType;
    public String ManufactureName = "",
                  FriendlyName = "",
                  DeviceURL = "";


    public IPDeviceInfo(String DeviceType, String BrandName, String ModelNumber, String Modes, String Codeset, String Description) {
        this.DeviceType = DeviceType;
        this.Brand = BrandName;
        this.ModelNumber = ModelNumber;
        this.Modes = Modes;
        this.Codeset = Codeset;

        this.Description = Description;

    }
}
