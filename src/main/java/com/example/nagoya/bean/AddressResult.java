/*
 * Parsed list of regions, each with an id, a display name and a city code. They arrive as a
 * top-level data array beside the usual string status block.
 */
package com.example.nagoya.bean;

import java.util.List;

public class AddressResult {

    /**
     * Null unless the reply carries a data array, so check it before iterating.
     */
    private List<DataBean> data;
    private ResultBean result;

    public List<DataBean> getData() {
        return data;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class DataBean {

        /**
         * The region id is a String here, unlike the int ids in most other results, so compare it
         * with equals, not ==.
         */
        private String id;
        private String name;
        /**
         * The region's Baidu city code, sent back by SelectedAddressActivity as "baiducode".
         */
        private String baiduCode;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBaiduCode() {
            return baiduCode;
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
