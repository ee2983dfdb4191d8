/*
 * Holds a list of questions with a status block: getData returns DataBean entries, each with an
 * id, a title and an added time kept as text.
 */
package com.example.nagoya.bean;

import java.util.List;

public class CustomerQuestionListResult {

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

        private int id;
        private String title;
        /**
         * A String, so sorting by time needs parsing; sorting the raw text matches time order only
         * if every value uses the same fixed-width format.
         */
        private String addedTime;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAddedTime() {
            return addedTime;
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
