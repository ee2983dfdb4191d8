/*
 * Parsed reply of one order's details. Data holds the order's id and time, the seller company, the
 * consignee and address, several money amounts, the points earned, the ordered items and the
 * logistics fields, and result holds the status block. Data can be replaced through its setter,
 * while its fields and the nested CompanyBean and ItemBean have only getters. No totals are
 * computed here, so each amount is shown or combined exactly as the server sent it.
 */
package com.example.nagoya.bean;

import java.util.List;

public class OrderDetailsResult {

    /**
     * Null when the reply has no data object, so callers check it before reading any field.
     */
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

        private int id;
        /**
         * The time stays as the string sent and is not parsed here.
         */
        private String addedTime;
        /**
         * Nested seller object; null when the reply omits it, so getCompany() needs a null check
         * before getName().
         */
        private CompanyBean company;
        /**
         * The seller's full region is one string, while the buyer's region and street are split
         * across regionName and address.
         */
        private String sellerFullRegion;
        private String remark;
        private String consignee;
        private String mob;
        private String regionName;
        private String address;
        /**
         * Each amount is its own double as sent. None of them is derived from the others here, so
         * changing one in code does not update the rest.
         */
        private double amount;
        private double feeAmount;
        private double retailPayAmount;
        /**
         * The field name itself starts with "get", which is why its getter reads getGetPoints().
         */
        private int getPoints;
        /**
         * Named item in the singular but holds the list of ordered lines; null when missing.
         */
        private List<ItemBean> item;
        /**
         * Logistics id is 0 and name and number are null when the key is missing.
         */
        private int logisticsId;
        private String logisticsName;
        private String logisticsNo;
        /**
         * Discount and couponDiscount are kept apart, so both can be shown separately.
         */
        private double discount;
        private double couponDiscount;

        public int getId() {
            return id;
        }

        public String getAddedTime() {
            return addedTime;
        }

        public CompanyBean getCompany() {
            return company;
        }

        public String getSellerFullRegion() {
            return sellerFullRegion;
        }

        public String getRemark() {
            return remark;
        }

        public String getConsignee() {
            return consignee;
        }

        public String getMob() {
            return mob;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getAddress() {
            return address;
        }

        public double getAmount() {
            return amount;
        }

        public double getFeeAmount() {
            return feeAmount;
        }

        public double getRetailPayAmount() {
            return retailPayAmount;
        }

        public int getGetPoints() {
            return getPoints;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        public int getLogisticsId() {
            return logisticsId;
        }

        public String getLogisticsName() {
            return logisticsName;
        }

        public String getLogisticsNo() {
            return logisticsNo;
        }

        public double getDiscount() {
            return discount;
        }

        public double getCouponDiscount() {
            return couponDiscount;
        }

        public static class CompanyBean {

            private String name;
            private String address;

            public String getName() {
                return name;
            }

            public String getAddress() {
                return address;
            }
        }

        public static class ItemBean {

            private String img;
            private String itemName;
            /**
             * No line total is stored. One would be price times qty, for example 12.5 * 2 = 25.0,
             * with the usual double rounding.
             */
            private double price;
            /**
             * The unit label is kept as text beside qty.
             */
            private String units;
            private int qty;
            /**
             * Item id as an int; 0 when missing.
             */
            private int itemId;

            public String getImg() {
                return img;
            }

            public String getItemName() {
                return itemName;
            }

            public double getPrice() {
                return price;
            }

            public String getUnits() {
                return units;
            }

            public int getQty() {
                return qty;
            }

            public int getItemId() {
                return itemId;
            }
        }
    }
}
