/*
 * Holds a list of recorded farm entries with a status block: getData returns DataBean records,
 * each with an id, a status, a record time, a comment count, one name-value parameter pair and a
 * list of image URIs. DataBean and both of its nested types implement Serializable, so a whole
 * record, its parameter pair and its images can be written out together with Java serialization.
 */
package com.example.nagoya.bean;

import java.io.Serializable;
import java.util.List;

public class DemonstrationFarmsPlantTectResult {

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

    public static class DataBean implements Serializable {

        private int id;
        private int status;
        private String recordTime;
        private int commentNum;
        /**
         * A single pair, not a list, so a record carries exactly one parameter name and value.
         */
        private PlotsInfoValueBean plotsInfoValue;
        /**
         * Every element type is Serializable, but the list object itself must also be a
         * serializable List implementation, such as ArrayList, for writing to succeed.
         */
        private List<InfoImgsBean> infoImgs;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getRecordTime() {
            return recordTime;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public PlotsInfoValueBean getPlotsInfoValue() {
            return plotsInfoValue;
        }

        public List<InfoImgsBean> getInfoImgs() {
            return infoImgs;
        }

        public static class PlotsInfoValueBean implements Serializable {

            private String paramName;
            private String paramValue;

            public String getParamName() {
                return paramName;
            }

            public String getParamValue() {
                return paramValue;
            }
        }

        public static class InfoImgsBean implements Serializable {

            private String uri;

            public String getUri() {
                return uri;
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
