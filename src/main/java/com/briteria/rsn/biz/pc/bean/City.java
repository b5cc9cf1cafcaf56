/*
 * Holds one city row as a mutable bean: an integer id and a name, each read and written through
 * its own getter and setter.
 */
package com.briteria.rsn.biz.pc.bean;

/** A row of the City table of the bundled city database. */
public class City {
    private int cityID;
    private String cityName;

    public int getCityID() {
        return cityID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
