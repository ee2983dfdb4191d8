// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu map SDK, a renderer not available here):
// initialising is accepted and does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * Does nothing here, unlike the Baidu map SDK, whose initialize must set the SDK up before any
     * MapView is made.
     */
    public static void initialize(Context context) {
    }
}
