/*
 * Holds a shop's profile with a status block: getData returns one DataBean with its name, logo and
 * image strings, fan count, a followed flag, description, notice and a licence link.
 */
package com.example.nagoya.bean;

public class CompanyInfoResult {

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

        private String name;
        private String logo;
        private String img;
        /**
         * A plain int, so it is 0 when absent and can't tell a missing count from a real zero.
         */
        private int fansCount;
        /**
         * 1 when the user follows the shop, 0 otherwise.
         */
        private int isfollowed;
        private String description;
        private String notice;
        private String licenseUrl;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getImg() {
            return img;
        }

        public int getFansCount() {
            return fansCount;
        }

        /**
         * Test it with == 1, so that any other value, including the default 0, reads as not
         * followed.
         */
        public int getIsfollowed() {
            return isfollowed;
        }

        public String getDescription() {
            return description;
        }

        public String getNotice() {
            return notice;
        }

        /**
         * Returned as the stored text with no checks, so a caller that opens it must cope with a
         * blank or malformed value.
         */
        public String getLicenseUrl() {
            return licenseUrl;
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
