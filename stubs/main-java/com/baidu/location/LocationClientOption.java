/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. It has only
 * the members the app calls; LocationClient delivers a location read from a setting.
 */
package com.baidu.location;

/** Request options; the stand-in locates from the setting alone, so it ignores them. */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    /**
     * The argument is ignored, so the address names from the settings arrive even when it is
     * false, unlike the Baidu SDK, whose fixes carry no province, city or district unless this is
     * set true.
     */
    public void setIsNeedAddress(boolean needAddress) {
    }
}
