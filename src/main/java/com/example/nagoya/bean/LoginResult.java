/*
 * Parsed reply of a login. Data carries the session id, region, account details and status flags,
 * and result carries the status block. Data can be replaced through its setter, while its fields
 * have only getters.
 */
package com.example.nagoya.bean;

public class LoginResult {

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

        private String regionId;
        private String regionName;
        /**
         * Upper-case field name kept as is. If the parser maps by field name, renaming it would
         * leave it unfilled.
         */
        private String JSESSIONID;
        /**
         * Boxed Integer, unlike the int fields in other replies, so a missing key stays null
         * instead of 0.
         */
        private Integer id;
        private String name;
        private String account;
        /**
         * Kept as the string sent, with a getter only.
         */
        private String cmakey;
        /**
         * Boxed like id. Unboxing a null here, for example with "getIsExpert() == 1", throws a
         * NullPointerException, so check for null first.
         */
        private Integer isExpert;
        /**
         * Boxed Integer; it is null when absent, so it needs the same null check before it is
         * compared as a number.
         */
        private Integer authStatus;

        public String getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getJSESSIONID() {
            return JSESSIONID;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAccount() {
            return account;
        }

        public String getCmakey() {
            return cmakey;
        }

        public Integer getIsExpert() {
            return isExpert;
        }

        public Integer getAuthStatus() {
            return authStatus;
        }
    }
}
