/*
 * Parsed reply of the freight-and-promotion query. Data holds one ShoppingOrdersBean per shop with
 * that shop's freight charge, its coupons and its order gifts, and result holds the status block.
 * Below the top level there are only getters, so nested values are set reflectively while the JSON
 * is read and stay read-only afterwards. ShoppingOrdersBean and its children implement
 * Serializable, so serializing a shop entry also carries its coupon and gift lists.
 */
package com.example.nagoya.bean;

import java.io.Serializable;
import java.util.List;

public class FreightAndPromResult {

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
         * One entry per shop. This is null if the JSON has no such key, so check it before
         * iterating.
         */
        private List<ShoppingOrdersBean> shoppingOrders;

        public List<ShoppingOrdersBean> getShoppingOrders() {
            return shoppingOrders;
        }

        public static class ShoppingOrdersBean implements Serializable {

            /**
             * Identifies the shop this entry belongs to. It is 0 when the key is missing, because
             * a primitive int keeps its default.
             */
            private int companyId;
            /**
             * Freight as a double. It is 0.0 when absent, so a missing value cannot be told apart
             * from free shipping.
             */
            private double freight;
            /**
             * Either list may be null or empty; an empty list means the shop has no coupons or
             * gifts in this reply.
             */
            private List<CouponsBean> coupons;
            private List<OrderGiftsBean> orderGifts;

            public int getCompanyId() {
                return companyId;
            }

            public double getFreight() {
                return freight;
            }

            public List<CouponsBean> getCoupons() {
                return coupons;
            }

            public List<OrderGiftsBean> getOrderGifts() {
                return orderGifts;
            }

            public static class CouponsBean implements Serializable {

                /**
                 * Coupon id. The values are kept as sent, and no check ties fullPrice and discount
                 * together here.
                 */
                private int id;
                private double fullPrice;
                private double discount;

                public int getId() {
                    return id;
                }

                public double getFullPrice() {
                    return fullPrice;
                }

                public double getDiscount() {
                    return discount;
                }
            }

            public static class OrderGiftsBean implements Serializable {

                private String name;
                /**
                 * Gift count as an int; 0 if the key is missing.
                 */
                private int qty;

                public String getName() {
                    return name;
                }

                public int getQty() {
                    return qty;
                }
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
