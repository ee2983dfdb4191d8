/*
 * The single field can still be set after the event is posted, and a receiver reading it later
 * sees the change.
 */
package com.example.nagoya.bean;

/**
 * Event posted on RxBus after a new avatar upload; url is the full image address.
 */
public class ReloadIconBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
