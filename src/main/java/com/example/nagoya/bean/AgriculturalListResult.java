/*
 * Parsed list of agricultural listing summaries. Each entry has an int id, title, a single image,
 * a min-max price range, region, added and end times, and a status, beside the usual string status
 * block. This shape is lighter than AgriculturalDetailInfoResult, which has many more fields but
 * no id.
 */
package com.example.nagoya.bean;

import java.util.List;

public class AgriculturalListResult {

    /**
     * Null unless the reply carries a data array.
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
         * Int id that is 0 when absent; it is the only per-entry key here.
         */
        private int id;
        private String title;
        /**
         * One image string per entry, whereas the detail result carries a list of images.
         */
        private String img;
        /**
         * Nothing checks that minPrice <= maxPrice, and both default to 0.0 when the reply omits
         * them.
         */
        private double minPrice;
        private double maxPrice;
        private String regionName;
        private String addedTime;
        private String endTime;
        /**
         * Int status that defaults to 0; this class does not define its values.
         */
        private int status;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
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

        public String getAddedTime() {
            return addedTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getStatus() {
            return status;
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
