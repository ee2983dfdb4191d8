/*
 * Holds the reply listing recommended shops: the status block and a list of entries, each with
 * only a logo address and the shop's company id.
 */
package com.example.nagoya.bean;

import java.util.List;

public class RecommendShopsResult {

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

        private String logo;
        /**
         * An entry with no companyId key reads as 0, and nothing here tells that apart from a real
         * id of 0.
         */
        private int companyId;

        public String getLogo() {
            return logo;
        }

        public int getCompanyId() {
            return companyId;
        }
    }
}
