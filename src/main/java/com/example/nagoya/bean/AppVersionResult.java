/*
 * Parsed app-version reply: a version code held as text plus update notes, beside the usual string
 * status block.
 */
package com.example.nagoya.bean;

public class AppVersionResult {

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

        /**
         * Version code as a decimal string.
         */
        private String version;
        /**
         * Raw text that is null when absent.
         */
        private String updateContent;

        /**
         * Returns text, so comparing it with an int version needs Integer.parseInt. That call
         * throws NumberFormatException on null or non-digit text, so guard it.
         */
        public String getVersion() {
            return version;
        }

        public String getUpdateContent() {
            return updateContent;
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
