/*
 * Plain data holder for an order-count response, exposing every field through a getter and setter.
 * A result part carries a code and a message. A data part carries coupon, per-status order, follow
 * and point counts plus a head image string. Nested beans and strings stay null until set, and the
 * int counts stay 0.
 */
package com.example.nagoya.bean;

/**
 * 统计订单信息
 */

public class CountOrdersResult {

    /**
     * Null until set, so callers reading counts must check it before use.
     */
    private DataBean data;
    private ResultBean result;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Both are strings and stay null when they are never set.
         */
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

    public static class DataBean {

        /**
         * The counts are primitive ints, so a missing value reads as 0 rather than null, and an
         * empty count cannot be told apart from an unset one.
         */
        private int couponNum;
        private int consign;
        private int delivery;
        private int done;
        private int followcompanycount;
        private int followitemcount;
        /**
         * The only non-numeric field in the data part; it is null unless set.
         */
        private String headImg;
        private int onpay;
        private int points;

        public int getCouponNum() {
            return couponNum;
        }

        public void setCouponNum(int couponNum) {
            this.couponNum = couponNum;
        }

        public int getConsign() {
            return consign;
        }

        public void setConsign(int consign) {
            this.consign = consign;
        }

        public int getDelivery() {
            return delivery;
        }

        public void setDelivery(int delivery) {
            this.delivery = delivery;
        }

        public int getDone() {
            return done;
        }

        public void setDone(int done) {
            this.done = done;
        }

        public int getFollowcompanycount() {
            return followcompanycount;
        }

        public void setFollowcompanycount(int followcompanycount) {
            this.followcompanycount = followcompanycount;
        }

        public int getFollowitemcount() {
            return followitemcount;
        }

        public void setFollowitemcount(int followitemcount) {
            this.followitemcount = followitemcount;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public int getOnpay() {
            return onpay;
        }

        public void setOnpay(int onpay) {
            this.onpay = onpay;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }
}
