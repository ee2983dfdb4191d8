/*
 * Parsed reply of a lookup for one saved address. Data carries the consignee, phone, street
 * address, region and default flag, and result carries the status block. The nested fields have
 * only getters, so parsing fills them reflectively and callers only read them.
 */
package com.example.nagoya.bean;

public class GetAddressByIDResult {

    /**
     * Null when the reply has no data object, so callers check it before calling any DataBean
     * getter.
     */
    private DataBean data;
    private ResultBean result;

    public DataBean getData() {
        return data;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class DataBean {

        private String consignee;
        private String mob;
        private String address;
        /**
         * Region is kept in two forms: region for the coded value and regionName for display text.
         */
        private String region;
        private String regionName;
        /**
         * An int flag kept as sent rather than as a boolean; 0 when the key is missing.
         */
        private int isDefault;

        public String getConsignee() {
            return consignee;
        }

        public String getMob() {
            return mob;
        }

        public String getAddress() {
            return address;
        }

        public String getRegion() {
            return region;
        }

        public String getRegionName() {
            return regionName;
        }

        public int getIsDefault() {
            return isDefault;
        }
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
}
