/*
 * Holds the parsed reply of a list request for field performance records: a status block and a
 * list of records, each with a record time, images, named parameter values, a status and a comment
 * count. The records are what moves between screens, so they and their nested image and value
 * types are Serializable, while the outer wrapper and its status block are not.
 */
package com.example.nagoya.bean;

import java.io.Serializable;
import java.util.List;

public class PlantPerformanceListResult {

    /**
     * Stays null until it is set or filled from the reply, so code that iterates it must handle
     * null as well as an empty list.
     */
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

    /**
     * One field performance record; passed to the detail and edit screens as a Serializable
     * extra.
     */
    public static class DataBean implements Serializable {

        /**
         * These fields have no setters and nothing shown here assigns them, so only a reader that
         * writes fields directly fills them; a missing key leaves 0 or null.
         */
        private int id;
        private String recordTime;
        private List<InfoImgsBean> infoImgs;
        private List<InfoValueBean> infoValue;
        private int status;
        private int commentNum;

        public int getId() {
            return id;
        }

        public String getRecordTime() {
            return recordTime;
        }

        public List<InfoImgsBean> getInfoImgs() {
            return infoImgs;
        }

        public List<InfoValueBean> getInfoValue() {
            return infoValue;
        }

        public int getStatus() {
            return status;
        }

        public int getCommentNum() {
            return commentNum;
        }

        /**
         * Has to be Serializable too, because serializing a DataBean also writes every element of
         * infoImgs, and one non-serializable element would make that fail with
         * NotSerializableException.
         */
        public static class InfoImgsBean implements Serializable {

            private String uri;

            public String getUri() {
                return uri;
            }
        }

        /**
         * Needs Serializable for the same reason as InfoImgsBean; each entry pairs a parameter
         * name with its value, and both stay strings.
         */
        public static class InfoValueBean implements Serializable {

            private String paramName;
            private String paramValue;

            public String getParamName() {
                return paramName;
            }

            public String getParamValue() {
                return paramValue;
            }
        }
    }
}
