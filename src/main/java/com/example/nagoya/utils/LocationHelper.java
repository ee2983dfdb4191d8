/*
 * Keeps one Baidu LocationClient and at most one registered listener in static fields shared by
 * all screens. The client is built on the first init with address lookup enabled. Each new
 * registration replaces the previous listener. start and stop do nothing before init, and release
 * drops the client so the next init builds a fresh one.
 */
package com.example.nagoya.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One shared Baidu LocationClient with one listener at a time. Callers register a listener
 * (init or registerListener, the same thing), start, and in the first callback stop and then
 * unregister or release.
 */
public class LocationHelper {
    private static LocationClient client;
    private static BDLocationListener listener;

    public static void init(BDLocationListener locationListener, Context context) {
        if (client == null) {
            // The application context keeps the long-lived client from holding on to an activity.
            client = new LocationClient(context.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            // The callers read the city and its Baidu city code from the fix.
            option.setIsNeedAddress(true);
            client.setLocOption(option);
        }
        // Removing the previous listener first ensures only the newest caller receives fixes.
        unregisterListener();
        listener = locationListener;
        client.registerLocationListener(listener);
    }

    public static void unregisterListener() {
        if (client != null && listener != null) {
            client.unRegisterLocationListener(listener);
        }
        // Cleared even when there is no client, so a later init starts clean.
        listener = null;
    }

    public static void start() {
        if (client != null) {
            client.start();
        }
    }

    public static void stop() {
        if (client != null) {
            client.stop();
        }
    }

    public static void release() {
        unregisterListener();
        // release does not stop the client.
        client = null;
    }
}
