/*
 * Plain shop entry holding a company id, logo and pinyin, each readable and settable.
 */
package com.example.nagoya.bean;

/**
 * A shop in the brand index, read with fastjson from the data array of GetShopsResult (so it needs setters).
 */
public class Brand {

    private int companyId;
    private String logo;
    /**
     * Held exactly as given; nothing here normalises case or trims it, so code that sorts or
     * groups by it must do that itself.
     */
    private String pinyin;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
