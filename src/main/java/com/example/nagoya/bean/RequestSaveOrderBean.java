package com.example.nagoya.bean;

import java.util.List;

/**
 * Body of order/saveorder, sent as JSON: the shipping address, one order per shop with its goods
 * and chosen coupon, and whether the goods came from the cart (the server then removes those
 * cart lines).
 */
public class RequestSaveOrderBean {

    private int addressId;
    private boolean fromCart;
    private List<OrderBean> orders;

    public RequestSaveOrderBean(int addressId, boolean fromCart, List<OrderBean> orders) {
        this.addressId = addressId;
        this.fromCart = fromCart;
        this.orders = orders;
    }

    public static class OrderBean {

        private int companyId;
        /**
         * Null when no coupon is used.
         */
        private Integer couponId;
        private List<FreightBean.ItemBean> items;

        public OrderBean(int companyId, Integer couponId, List<FreightBean.ItemBean> items) {
            this.companyId = companyId;
            this.couponId = couponId;
            this.items = items;
        }
    }
}
