/*
 * Data for one row of the device list, set only by the constructors; picture and iconLinkState are
 * image resource ids that MyDeviceAdapter passes to setImageResource.
 */
package com.custom.musi.adapter;

/**
 * One row of a device list: picture, Bluetooth name and address, link-state icon.
 */
public class Device {
    private int picture;
    private String name;
    private String address;
    private int iconLinkState;

    public Device(int picture, String name, String address, int iconLinkState) {
        this.picture = picture;
        this.name = name;
        this.address = address;
        this.iconLinkState = iconLinkState;
    }

    public Device(int picture, String name) {
        // Leaves the address null and the link-state icon 0.
        this(picture, name, null, 0);
    }

    public int getPicture() {
        return picture;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getIconLinkState() {
        return iconLinkState;
    }
}
