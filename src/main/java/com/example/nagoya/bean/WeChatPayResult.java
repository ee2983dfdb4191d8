/*
 * Holds the server's reply to a WeChat Pay request: a status block plus the four Strings used to
 * start the payment on the device.
 */
package com.example.nagoya.bean;

public class WeChatPayResult {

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
         * All read-only Strings; timeStamp is not turned into a number here, so it is passed on
         * exactly as received.
         */
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String wxSign;

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getWxSign() {
            return wxSign;
        }
    }
}
