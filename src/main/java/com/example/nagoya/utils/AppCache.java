/*
 * Holds process-wide string values in the single enum instance, so screens can pass them along
 * without intent extras. The fields are plain and unsynchronized, and they keep their values until
 * overwritten or until the process ends.
 */
package com.example.nagoya.utils;

/**
 * Process-wide values handed between screens: the ids of a tapped push (read by MainActivity)
 * and the farm address of the add-farm flow.
 */
public enum AppCache {
    GETINSTANCE;

    /**
     * Each value stays null until its setter runs.
     */
    private String shop;
    private String product;
    private String promotion;
    private String excessiveString;

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public void setExcessiveString(String excessiveString) {
        this.excessiveString = excessiveString;
    }
}
