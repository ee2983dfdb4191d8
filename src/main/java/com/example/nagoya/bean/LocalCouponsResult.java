/*
 * Parsed reply of coupons listed for local shops: data is a list of coupon entries and result is
 * the status block. Both outer fields have setters, so the list can be swapped, but each entry has
 * only getters. An entry carries its shop, its amounts and how its validity is stated.
 */
package com.example.nagoya.bean;

import java.util.List;

public class LocalCouponsResult {

    /**
     * Null when the key is missing; may be empty.
     */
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

    public static class DataBean {

        private String companyName;
        /**
         * Amounts are kept as doubles exactly as sent; nothing here checks discount against
         * fullPrice.
         */
        private double discount;
        private double fullPrice;
        /**
         * An int code whose meaning is not defined in this type. fixedDays and both time strings
         * are all kept, and this code decides which of them a reader uses.
         */
        private int useWay;
        private int fixedDays;
        /**
         * The time strings stay as sent and are not parsed here, so their format is whatever the
         * server returns.
         */
        private String useStartTime;
        private String useEndTime;
        private int companyId;
        /**
         * Coupon id; 0 when absent. The companyId above links the coupon to its shop.
         */
        private int id;

        public String getCompanyName() {
            return companyName;
        }

        public double getDiscount() {
            return discount;
        }

        public double getFullPrice() {
            return fullPrice;
        }

        public int getUseWay() {
            return useWay;
        }

        public int getFixedDays() {
            return fixedDays;
        }

        public String getUseStartTime() {
            return useStartTime;
        }

        public String getUseEndTime() {
            return useEndTime;
        }

        public int getCompanyId() {
            return companyId;
        }

        public int getId() {
            return id;
        }
    }
}
