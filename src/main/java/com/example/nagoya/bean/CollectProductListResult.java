/*
 * Holds a user's collected products and a status block: getData gives a count and a list of
 * ListBean items, each with an id, a title, an image string and the lowest price.
 */
package com.example.nagoya.bean;

import java.util.List;

public class CollectProductListResult {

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
         * Held apart from the list and never compared with it here, so code should not assume it
         * equals getList().size().
         */
        private int count;
        private List<ListBean> list;

        public int getCount() {
            return count;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private int id;
            private String onlineTitle;
            private String defaultImg;
            /**
             * A double, so sums or comparisons of prices can show rounding error, e.g. 0.1 + 0.2
             * gives 0.30000000000000004.
             */
            private double minPrice;

            public int getId() {
                return id;
            }

            public String getOnlineTitle() {
                return onlineTitle;
            }

            public String getDefaultImg() {
                return defaultImg;
            }

            public double getMinPrice() {
                return minPrice;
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
