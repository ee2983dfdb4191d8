/*
 * Parsed reply of a page of orders. Data pairs a total count from the server with the list of
 * order entries, and each order has a short item list of names and images for display. Data has a
 * setter, while the nested fields are read-only after parsing.
 */
package com.example.nagoya.bean;

import java.util.List;

public class OrderListResult {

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
         * This count comes from the server and is kept apart from list, so list.size() may differ
         * from it.
         */
        private int fullListSize;
        /**
         * Null when the key is missing, and may be empty.
         */
        private List<ListBean> list;

        public int getFullListSize() {
            return fullListSize;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * The order id is a string here, while other replies, such as the refund list, give
             * order ids as int.
             */
            private String id;
            private String saleName;
            /**
             * An int code kept as sent; it is 0 when missing.
             */
            private int saleType;
            /**
             * Seller as an int id; 0 when missing.
             */
            private int seller;
            private double amount;
            private List<ItemBean> item;
            /**
             * Status is a string here, while commentStatus below is an int.
             */
            private String status;
            private int commentStatus;
            /**
             * Payment mode is kept as the string sent.
             */
            private String payMode;

            public String getId() {
                return id;
            }

            public String getSaleName() {
                return saleName;
            }

            public int getSaleType() {
                return saleType;
            }

            public int getSeller() {
                return seller;
            }

            public double getAmount() {
                return amount;
            }

            public List<ItemBean> getItem() {
                return item;
            }

            public String getStatus() {
                return status;
            }

            public int getCommentStatus() {
                return commentStatus;
            }

            public String getPayMode() {
                return payMode;
            }

            /**
             * Only the name and image of each item are carried, with no price or quantity.
             */
            public static class ItemBean {

                private String itemName;
                private String img;

                public String getItemName() {
                    return itemName;
                }

                public String getImg() {
                    return img;
                }
            }
        }
    }
}
