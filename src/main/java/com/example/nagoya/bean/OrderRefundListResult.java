/*
 * Parsed reply of the refund list. Each entry names a seller, its int codes, the order id, an
 * amount and a short item list, and result holds the status block. The outer list can be replaced
 * through its setter, while entries have only getters.
 */
package com.example.nagoya.bean;

import java.util.List;

public class OrderRefundListResult {

    /**
     * Null when the key is missing, and may be empty.
     */
    private List<DataBean> data;
    private ResultBean result;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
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

        private String sellerName;
        /**
         * Seller type, seller id and status are int codes kept as sent, and each is 0 when its key
         * is missing.
         */
        private int sellerType;
        private int seller;
        private int status;
        /**
         * The order id is an int here, unlike the string id in the order list, so matching the two
         * needs a conversion.
         */
        private int orderId;
        /**
         * Amount as a double, as sent; 0.0 when absent.
         */
        private double amount;
        private List<ItemBean> item;

        public String getSellerName() {
            return sellerName;
        }

        public int getSellerType() {
            return sellerType;
        }

        public int getSeller() {
            return seller;
        }

        public int getStatus() {
            return status;
        }

        public int getOrderId() {
            return orderId;
        }

        public double getAmount() {
            return amount;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        /**
         * Only the name and image of each refunded item are carried.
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
