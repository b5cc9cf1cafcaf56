/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. It has only
 * the members the app calls; LocationClient delivers a location read from a setting.
 */
package com.baidu.location;

/** Request options; the stand-in keeps them but locates from the setting alone. */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mode;
    String coorType;
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
