/*
 * Holds a user-profile response: a status block plus the avatar, name, account, region, address
 * and an int authStatus. Address is the only data field with a setter, so it alone can be changed
 * locally after loading.
 */
package com.example.nagoya.bean;

public class UserInfoResult {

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

        private String headPortrait;
        private String name;
        private String account;
        private String region;
        private String address;
        /**
         * A bare int code, 0 when absent; nothing here gives its values meaning.
         */
        private int authStatus;

        public String getHeadPortrait() {
            return headPortrait;
        }

        public String getName() {
            return name;
        }

        public String getAccount() {
            return account;
        }

        public String getRegion() {
            return region;
        }

        public String getAddress() {
            return address;
        }

        /**
         * The only setter on the profile data; it changes this object in place, and other holders
         * of the same bean see the new address.
         */
        public void setAddress(String address) {
            this.address = address;
        }

        public int getAuthStatus() {
            return authStatus;
        }
    }
}
