/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. It has only
 * the members the app calls; LocationClient delivers a location read from a setting.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
