/*
 * Parsed reply of a login call that returns a session id, region id and name in data, beside the
 * status block. Data has a setter, so the whole block can be replaced, but its fields have only
 * getters.
 */
package com.example.nagoya.bean;

public class LoginBDAddressResult {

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
         * The upper-case name stays as is. If the parser maps by field name, renaming it would
         * leave it unfilled; its getter keeps the same spelling.
         */
        private String JSESSIONID;
        /**
         * Region id is kept as a string, not parsed to a number.
         */
        private String regionId;
        private String name;

        public String getJSESSIONID() {
            return JSESSIONID;
        }

        public String getRegionId() {
            return regionId;
        }

        public String getName() {
            return name;
        }
    }
}
