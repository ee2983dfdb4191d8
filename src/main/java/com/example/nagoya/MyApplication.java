/*
 * Runs once per process before any screen: it records the application context in a static field
 * and then initialises the push and map SDKs, so getAppContext returns null until onCreate has
 * run.
 */
package com.example.nagoya;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

/**
 * The application: keeps the app context for code without one (UserSession) and starts the push
 * and map SDKs. topActivity is set by MainActivity while it runs and read by the push receiver.
 */
public class MyApplication extends Application {
    public static Activity topActivity;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
    }
}
