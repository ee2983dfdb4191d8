/*
 * Parsed detail of one agricultural listing: descriptive text, counters, a price range, a time
 * window, contact fields and an image list, plus the usual string status block. Every data field
 * is read-only to app code. Times stay raw strings and prices stay doubles, so whoever displays
 * them does any formatting.
 */
package com.example.nagoya.bean;

import java.util.List;

public class AgriculturalDetailInfoResult {

    /**
     * Null when the reply has no data object, so guard it before reading any detail field.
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

        private String title;
        /**
         * Int status that defaults to 0 when absent; this class does not define its values.
         */
        private int status;
        private String approverRemake;
        /**
         * An int rather than a boolean, and it stays 0 if the reply omits it.
         */
        private int supply;
        private String addedTime;
        /**
         * Plain int counter copied from the reply; nothing here increments it.
         */
        private int browse;
        /**
         * minPrice and maxPrice are separate doubles, and nothing enforces min <= max. Both
         * default to 0.0, so a missing range reads as 0 to 0. Binary doubles cannot hold values
         * such as 0.1 exactly, so format them for display instead of printing them raw.
         */
        private double minPrice;
        private double maxPrice;
        private String regionName;
        /**
         * The start and end of the window are raw strings; no parsing or ordering check happens
         * here.
         */
        private String startTime;
        private String endTime;
        private String contact;
        private String mob;
        private String remake;
        /**
         * Null when the reply has no image array; each entry holds only a url.
         */
        private List<ImglistBean> imglist;

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return status;
        }

        public String getApproverRemake() {
            return approverRemake;
        }

        public int getSupply() {
            return supply;
        }

        public String getAddedTime() {
            return addedTime;
        }

        public int getBrowse() {
            return browse;
        }

        public double getMinPrice() {
            return minPrice;
        }

        public double getMaxPrice() {
            return maxPrice;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getContact() {
            return contact;
        }

        public String getMob() {
            return mob;
        }

        public String getRemake() {
            return remake;
        }

        public List<ImglistBean> getImglist() {
            return imglist;
        }

        public static class ImglistBean {

            /**
             * The single field of each image entry; null if the entry carries no url.
             */
            private String url;

            public String getUrl() {
                return url;
            }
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
