/*
 * Holds one message's detail: a status block plus the title, content, time and two sender fields,
 * all kept as Strings as received.
 */
package com.example.nagoya.bean;

public class SystemMessageDetailResult {

    private DataBean data;
    private ResultBean result;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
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

        /**
         * All Strings; times is not parsed into a date here, and a missing field is null.
         */
        private String title;
        private String content;
        private String times;
        private String senderName;
        private String userSender;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTimes() {
            return times;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getUserSender() {
            return userSender;
        }
    }
}
