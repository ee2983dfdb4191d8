/*
 * Holds the three values as strings with getters only. It is filled by reflective parsing and
 * never changed in this code.
 */
package com.example.nagoya.bean;

/**
 * Extras of a tapped push notification: the shop, product or promotion to open; each may be
 * absent.
 */
public class JpushBean {

    private String shop;
    private String product;
    private String promotion;

    public String getShop() {
        return shop;
    }

    public String getProduct() {
        return product;
    }

    public String getPromotion() {
        return promotion;
    }
}
