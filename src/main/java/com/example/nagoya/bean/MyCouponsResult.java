/*
 * Parsed reply listing the user's coupons. Each entry holds its shop, status codes, linked order,
 * validity times and amounts, and result holds the status block. The list can be replaced through
 * its setter, while entries are read-only after parsing.
 */
package com.example.nagoya.bean;

import java.util.List;

public class MyCouponsResult {

    /**
     * Null when the key is missing, and may be empty.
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

        /**
         * An int code kept as sent; this type gives the values no meaning.
         */
        private int companyTypes;
        private int companyId;
        /**
         * Status and useStatus are separate int codes. Both default to 0 when missing, so 0 can
         * also mean the key was absent.
         */
        private int status;
        /**
         * Order link as an int; 0 when the key is missing.
         */
        private int orderId;
        private int useStatus;
        /**
         * Validity bounds stay as strings and are not parsed, so any date comparison has to parse
         * them first.
         */
        private String useStartTime;
        private String useEndTime;
        /**
         * Another int code kept as sent, 0 when missing.
         */
        private int types;
        private String companyName;
        /**
         * Amounts are doubles as sent, and nothing here relates them to each other.
         */
        private double discount;
        private double fullPrice;

        public int getCompanyTypes() {
            return companyTypes;
        }

        public int getCompanyId() {
            return companyId;
        }

        public int getStatus() {
            return status;
        }

        public int getOrderId() {
            return orderId;
        }

        public int getUseStatus() {
            return useStatus;
        }

        public String getUseStartTime() {
            return useStartTime;
        }

        public String getUseEndTime() {
            return useEndTime;
        }

        public int getTypes() {
            return types;
        }

        public String getCompanyName() {
            return companyName;
        }

        public double getDiscount() {
            return discount;
        }

        public double getFullPrice() {
            return fullPrice;
        }
    }
}
