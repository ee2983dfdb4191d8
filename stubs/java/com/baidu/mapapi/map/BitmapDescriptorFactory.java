// Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory (Baidu map SDK, a renderer not
// available here): makes marker icons from drawable resources.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
