// Stand-in for com.baidu.location.BDLocationListener (Baidu location SDK, a device service not
// available here): told each location the LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
