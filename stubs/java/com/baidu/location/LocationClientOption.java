// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK, a device service not
// available here): the client settings; whether the address is wanted with each location.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
