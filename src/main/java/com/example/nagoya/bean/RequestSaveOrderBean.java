/*
 * Built once through its constructors and exposing no getters, so its fields are read only by the
 * JSON writer.
 */
package com.example.nagoya.bean;

import java.util.List;

/**
 * Body of order/saveorder, sent as JSON: the shipping address, one order per shop with its goods
 * and chosen coupon, whether the goods came from the cart (the server then removes those cart
 * lines), and how the orders are paid (payMode "1", "2" or "3", as in the order lists).
 */
public class RequestSaveOrderBean {

    private int addressId;
    private boolean fromCart;
    private String payMode;
    private List<OrderBean> orders;

    /**
     * Stores the caller's list itself, not a copy, so any change made to that list before the body
     * is written appears in the request.
     */
    public RequestSaveOrderBean(int addressId, boolean fromCart, String payMode, List<OrderBean> orders) {
        this.addressId = addressId;
        this.fromCart = fromCart;
        this.payMode = payMode;
        this.orders = orders;
    }

    public static class OrderBean {

        private int companyId;
        /**
         * Null when no coupon is used.
         */
        private Integer couponId;
        private List<FreightBean.ItemBean> items;

        /**
         * couponId is a boxed Integer so that null can mean no coupon; an int would always send a
         * number, at least 0.
         */
        public OrderBean(int companyId, Integer couponId, List<FreightBean.ItemBean> items) {
            this.companyId = companyId;
            this.couponId = couponId;
            this.items = items;
        }
    }
}
