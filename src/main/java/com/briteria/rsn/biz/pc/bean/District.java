/*
 * Mutable bean for one district row, pairing a name with its region code, which is kept as a
 * String so every digit stays as stored.
 */
package com.briteria.rsn.biz.pc.bean;

/** A district: its name and its 12-digit region code (column PostCode). */
public class District {
    private String districtName;
    private String postCode;

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
