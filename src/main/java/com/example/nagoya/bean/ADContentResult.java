/*
 * Holds a parsed reply from the ad host: a list of ad entries and a status block. Unlike the
 * string code used by most result types in this package, the status here is an int.
 */
package com.example.nagoya.bean;

import java.util.List;

/**
 * Ad list from the ad host; its status block carries a numeric status instead of a code.
 */
public class ADContentResult {

    /**
     * Stays null unless the parsed reply supplies it. There is no setter, so app code cannot fill
     * it.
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

    public static class ResultBean {

        /**
         * Defaults to 0 when the reply omits it, so a missing status and a literal 0 look the
         * same.
         */
        private int status;
        private String message;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class DataBean {

        private String img;
        /**
         * Either "type,target" (banners) or a plain web address (the pop-up ad).
         */
        private String url;
        /**
         * Kept as raw text; nothing here parses it as a date or compares it with the current time.
         */
        private String endTime;
        private String adId;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getAdId() {
            return adId;
        }
    }
}
