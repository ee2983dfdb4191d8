/*
 * Holds crops grouped under headings plus a status block: getData returns a list of DataBean
 * groups, each with a group name and a list of ListBean crops that have a number and a name.
 */
package com.example.nagoya.bean;

import java.util.List;

public class CropListResult {

    /**
     * Unlike several replies here, data is a list rather than a single object, so an empty reply
     * shows up as an empty or null list.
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

        private String cropName;
        private List<ListBean> list;

        public String getCropName() {
            return cropName;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * Kept as a String, so leading zeros survive, and values must be compared with equals,
             * not ==.
             */
            private String cropNo;
            private String cropName;

            public String getCropNo() {
                return cropNo;
            }

            public String getCropName() {
                return cropName;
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
