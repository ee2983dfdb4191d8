/*
 * Holds the detail of one farm with a status block. getData returns a DataBean with counts, a
 * manager, crop and item names, a season text and a nested PlotsDetailBean describing the plot's
 * area, climate, soil, address, region and image. Both DataBean and PlotsDetailBean implement
 * Serializable, so the detail can be passed on through Java serialization, while the outer result
 * wrapper and its ResultBean cannot.
 */
package com.example.nagoya.bean;

import java.io.Serializable;

public class DemonstrationFarmsDetailResult {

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

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or
     * removing a field changes it, and an older serialized copy then fails to load.
     */
    public static class DataBean implements Serializable {

        private int id;
        private int status;
        private String manager;
        private int browseNum;
        private int commentNum;
        private String cropName;
        private int itemId;
        private String itemName;
        /**
         * Season text; its words are separated by spaces.
         */
        private String serson;
        /**
         * Must stay a Serializable type, otherwise writing a DataBean with a non-null plotsDetail
         * throws NotSerializableException.
         */
        private PlotsDetailBean plotsDetail;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getManager() {
            return manager;
        }

        public int getBrowseNum() {
            return browseNum;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public String getCropName() {
            return cropName;
        }

        public int getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        /**
         * Split on a space to get the words, e.g. "spring summer" gives two; consecutive spaces
         * produce empty pieces that need skipping.
         */
        public String getSerson() {
            return serson;
        }

        public PlotsDetailBean getPlotsDetail() {
            return plotsDetail;
        }

        public static class PlotsDetailBean implements Serializable {

            private String area;
            private String climate;
            private String soil;
            private String address;
            private String region;
            private String img;

            public String getArea() {
                return area;
            }

            public String getClimate() {
                return climate;
            }

            public String getSoil() {
                return soil;
            }

            public String getAddress() {
                return address;
            }

            public String getRegion() {
                return region;
            }

            public String getImg() {
                return img;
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
