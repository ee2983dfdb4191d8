/*
 * Parsed reply of a shop list, each entry holding a company id, a logo and a pinyin string, plus
 * the status block. The entries expose no getters, so their values are reached only through
 * reflection.
 */
package com.example.nagoya.bean;

import java.util.List;

public class GetShopsResult {

    /**
     * Null when the JSON has no data key, and may be empty.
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

    /**
     * No getters: the fields are written back to JSON and read as Brand.
     */
    public static class DataBean {

        /**
         * Primitive int, so it is 0 when missing; logo and pinyin are null in the same case.
         */
        private int companyId;
        private String logo;
        private String pinyin;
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
