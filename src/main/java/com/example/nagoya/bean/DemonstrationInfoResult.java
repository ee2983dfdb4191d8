/*
 * Holds a list of named text entries with a status block; unlike most beans here, DataBean has a
 * setter for every field and a checked flag the caller flips, and it implements Serializable.
 */
package com.example.nagoya.bean;

import java.io.Serializable;
import java.util.List;

public class DemonstrationInfoResult {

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

    /**
     * Without a serialVersionUID the JVM computes one from the fields, so changing them breaks
     * reading of older serialized copies.
     */
    public static class DataBean implements Serializable {

        private String name;
        private String content;
        /**
         * Client-side selection state.
         */
        private boolean checked;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * Changes only this entry; nothing here clears the flag on other entries, so a
         * single-choice list must do that itself.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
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
