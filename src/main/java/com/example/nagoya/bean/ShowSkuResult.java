/*
 * Holds a SKU response: a status block plus the SKU's norm, moq, prices, contact fields, image
 * list and the providers selling it. The data fields have getters only and keep Java defaults when
 * unset. The providers' selected flags are the only state meant to change after filling, and they
 * change on the list's own objects.
 */
package com.example.nagoya.bean;

import java.util.List;

public class ShowSkuResult {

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
         * Numbers missing from the source stay 0 or 0.0, which looks the same as a real zero.
         */
        private String norm;
        private int moq;
        private double retailPrice;
        private double retailPromotionPrice;
        private String salesName;
        private String serviceTel;
        /**
         * Both lists stay null rather than empty when absent, and are handed out as held, not
         * copied.
         */
        private List<ItemSkuImgsBean> itemSkuImgs;
        private List<CompanysBean> companys;

        public String getNorm() {
            return norm;
        }

        public int getMoq() {
            return moq;
        }

        public double getRetailPrice() {
            return retailPrice;
        }

        public double getRetailPromotionPrice() {
            return retailPromotionPrice;
        }

        public String getSalesName() {
            return salesName;
        }

        public String getServiceTel() {
            return serviceTel;
        }

        public List<ItemSkuImgsBean> getItemSkuImgs() {
            return itemSkuImgs;
        }

        public List<CompanysBean> getCompanys() {
            return companys;
        }

        public static class ItemSkuImgsBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }

        /**
         * A provider selling the SKU; selected marks the one chosen in the SKU dialog.
         */
        public static class CompanysBean {

            /**
             * Provider fields are all Strings except id, which is 0 when absent.
             */
            private int id;
            private String name;
            private String fullName;
            private String address;
            private String serviceTel;
            private String shipfeedetail;
            private String promotionContent;
            private boolean selected;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getFullName() {
                return fullName;
            }

            public String getAddress() {
                return address;
            }

            public String getServiceTel() {
                return serviceTel;
            }

            public String getShipfeedetail() {
                return shipfeedetail;
            }

            public String getPromotionContent() {
                return promotionContent;
            }

            /**
             * Starts false for every provider. Nothing here stops several from being true at once,
             * so the dialog clears the rest when it sets one.
             */
            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
