/*
 * Holds a search reply: the status block and a data object that wraps the list of found items,
 * each with id, title, default image, promotion icon and lowest price. There is no total count,
 * unlike the paged product lists, so this reply alone can't tell whether more results exist.
 */
package com.example.nagoya.bean;

import java.util.List;

public class SearchResult {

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
         * Null when the reply's data has no items key, which differs from the empty list produced
         * when the server sends [].
         */
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {

            private String defaultImg;
            private String promotionIcon;
            /**
             * The lowest price, as a double; a missing value reads as 0.0.
             */
            private double minPrice;
            private String onlineTitle;
            private int id;

            public String getDefaultImg() {
                return defaultImg;
            }

            public String getPromotionIcon() {
                return promotionIcon;
            }

            public double getMinPrice() {
                return minPrice;
            }

            public String getOnlineTitle() {
                return onlineTitle;
            }

            public int getId() {
                return id;
            }
        }
    }
}
