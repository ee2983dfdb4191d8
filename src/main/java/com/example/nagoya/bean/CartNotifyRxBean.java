/*
 * Mutable holder for a single boolean flag, which is false until set.
 */
package com.example.nagoya.bean;

public class CartNotifyRxBean {

    private boolean isInitData;

    public boolean isInitData() {
        return isInitData;
    }

    public void setInitData(boolean InitData) {
        isInitData = InitData;
    }
}
