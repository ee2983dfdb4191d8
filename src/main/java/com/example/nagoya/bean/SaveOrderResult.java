/*
 * Holds the reply to saving an order: the status block plus what payment needs, namely the amount,
 * a pay number id and the ids of the orders created. Only the data part is Serializable, so it can
 * move between screens while the wrapper does not. Unlike most reply types here, its data also has
 * setters, so its values can be changed after parsing.
 */
package com.example.nagoya.bean;

import java.io.Serializable;
import java.util.List;

public class SaveOrderResult {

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

    /**
     * A saved order ready for payment; passed to OnlinePaymentActivity as a Serializable extra.
     */
    public static class DataBean implements Serializable {

        /**
         * The amount is a double and can carry rounding error, as in 0.1 + 0.2 giving
         * 0.30000000000000004, so format it before showing or comparing it.
         */
        private double amount;
        private String payNumberid;
        private List<OrdersBean> orders;

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getPayNumberid() {
            return payNumberid;
        }

        public void setPayNumberid(String payNumberid) {
            this.payNumberid = payNumberid;
        }

        public List<OrdersBean> getOrders() {
            return orders;
        }

        public void setOrders(List<OrdersBean> orders) {
            this.orders = orders;
        }

        /**
         * Has to be Serializable as well, because serializing DataBean writes every element of
         * orders, and one non-serializable element would make that fail.
         */
        public static class OrdersBean implements Serializable {

            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
