/*
 * Holds a category list and a status block: getData gives a DataBean whose list holds one Lists
 * entry per category, each with a full id, an icon string and a name, while getResult gives the
 * code and message.
 */
package com.example.nagoya.bean;

import java.util.List;

public class CategorysResult {

    /**
     * Null until assigned, and there is no setter for it, so callers should check it before
     * reading the list.
     */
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
         * Returned as the stored reference, not a copy, so changes made through getList show in
         * this bean.
         */
        private List<Lists> list;

        public List<Lists> getList() {
            return list;
        }

        public static class Lists {

            private String fullId;
            private String icon;
            private String name;

            public String getFullId() {
                return fullId;
            }

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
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
