/*
 * Holds the reply listing a shop's new products: the status block and a flat list of items, each
 * with id, title, price, default image and promotion icon. Unlike the paged shop listing, data is
 * the list itself, with no total count or page wrapper.
 */
package com.example.nagoya.bean;

import java.util.List;

public class ShopNewProductResult {

    private List<DataBean> data;
    private ResultBean result;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Server status block; code and message are kept as strings exactly as received.
     */
    public static class ResultBean {

        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Read-only once filled, and missing fields keep their Java defaults, so an absent price reads
     * as 0.0 and an absent title as null.
     */
    public static class DataBean {

        private String onlineTitle;
        private double price;
        private String defaultImg;
        private int id;
        private String promotionIcon;

        public String getOnlineTitle() {
            return onlineTitle;
        }

        public double getPrice() {
            return price;
        }

        public String getDefaultImg() {
            return defaultImg;
        }

        public int getId() {
            return id;
        }

        public String getPromotionIcon() {
            return promotionIcon;
        }
    }
}
