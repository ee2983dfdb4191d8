// Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu map SDK, a renderer not available
// here): names the drawable resource of a marker icon.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
