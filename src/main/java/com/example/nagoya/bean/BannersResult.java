/*
 * Parsed banner list. Each entry pairs an image with a url string, beside a status block whose
 * code is an int.
 */
package com.example.nagoya.bean;

import java.util.List;

/**
 * Banner list; its status block carries a numeric code.
 */
public class BannersResult {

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

    public static class ResultBean {

        /**
         * An int, so compare it with == against a number. It defaults to 0 when absent, which
         * makes a missing code look like 0.
         */
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class DataBean {

        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
