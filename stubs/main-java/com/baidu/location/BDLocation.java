/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. It has only
 * the members the app calls; LocationClient delivers a location read from a setting.
 */
package com.baidu.location;

/** A location fix: province, city and district names. */
public class BDLocation {
    private final String province;
    private final String city;
    private final String district;

    public BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
