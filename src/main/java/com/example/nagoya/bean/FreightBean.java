/*
 * Request-side model that is built only through its constructors. It has no getters or setters, so
 * its private fields reach the wire only through reflective serialization.
 */
package com.example.nagoya.bean;

import java.util.List;

/**
 * Value type of the order/freightAndprom request body map, whose keys are the shops' company
 * ids: the goods one shop sends to the shipping address's region.
 */
public class FreightBean {

    private String region;
    private List<ItemBean> items;

    /**
     * Keeps the given list reference rather than a copy, so later changes to that list show up in
     * the request.
     */
    public FreightBean(String region, List<ItemBean> items) {
        this.region = region;
        this.items = items;
    }

    /**
     * One ordered SKU: its id, quantity and unit price.
     */
    public static class ItemBean {

        private int skuId;
        private int qty;
        private double price;

        public ItemBean(int skuId, int qty, double price) {
            this.skuId = skuId;
            this.qty = qty;
            this.price = price;
        }
    }
}
