/*
 * Holds an item-detail response: a status block plus the item, which carries its shop, one
 * comment, and lists of SKUs, images and audit entries. Only the top level and the status block
 * have setters. Every DataBean field is read-only here, so whatever fills them must write the
 * fields directly, and unset fields keep Java defaults (0, 0.0, false or null). After filling, the
 * only state that changes is each SKU's select flag, set on the shared bean objects that the list
 * holds.
 */
package com.example.nagoya.bean;

import java.util.List;

public class ShowItemsResult {

    /**
     * Stays null until setData is called, so getData can return null and callers check it before
     * reading item fields.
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

    /**
     * Item fields. A number missing from the source stays 0 (minPrice 0.0), so a real 0 can't be
     * told apart from an absent one.
     */
    public static class DataBean {

        private int id;
        private String name;
        private String onlineTitle;
        private String defaultImg;
        private int companyId;
        /**
         * These flags are plain ints, not booleans; nothing here limits them to 0 or 1, so callers
         * compare against the exact values they expect.
         */
        private int isOnline;
        private int isRegionSale;
        private int isFolIowtem;
        private String adapRegion;
        private double minPrice;
        private int totalCount;
        /**
         * Kept as a String, not a number, so the caller shows or parses it exactly as received.
         */
        private String favorableRate;
        /**
         * A single comment object rather than a list; it is null when the item has none.
         */
        private ItemCommentBean itemComment;
        private CompanyShopBean companyShop;
        /**
         * Each list stays null, not empty, when absent. The getters return the list as held, not a
         * copy, so a caller that edits a list or its elements edits this bean.
         */
        private List<ItemSkusBean> itemSkus;
        private List<ItemImgsBean> itemImgs;
        private List<ItemAuditedsBean> itemAuditeds;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOnlineTitle() {
            return onlineTitle;
        }

        public String getDefaultImg() {
            return defaultImg;
        }

        public int getCompanyId() {
            return companyId;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public int getIsRegionSale() {
            return isRegionSale;
        }

        public int getIsFolIowtem() {
            return isFolIowtem;
        }

        public String getAdapRegion() {
            return adapRegion;
        }

        public double getMinPrice() {
            return minPrice;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public String getFavorableRate() {
            return favorableRate;
        }

        public ItemCommentBean getItemComment() {
            return itemComment;
        }

        public CompanyShopBean getCompanyShop() {
            return companyShop;
        }

        public List<ItemSkusBean> getItemSkus() {
            return itemSkus;
        }

        public List<ItemImgsBean> getItemImgs() {
            return itemImgs;
        }

        public List<ItemAuditedsBean> getItemAuditeds() {
            return itemAuditeds;
        }

        public static class ItemCommentBean {

            private String clientImg;
            private String clientName;
            private int isAnonymous;
            /**
             * Both times are plain Strings with no parsing or format check here.
             */
            private String addTime;
            private int itemScore;
            private String content;
            private String orderTime;

            public String getClientImg() {
                return clientImg;
            }

            public String getClientName() {
                return clientName;
            }

            public int getIsAnonymous() {
                return isAnonymous;
            }

            public String getAddTime() {
                return addTime;
            }

            public int getItemScore() {
                return itemScore;
            }

            public String getContent() {
                return content;
            }

            public String getOrderTime() {
                return orderTime;
            }
        }

        /**
         * Shop fields, all Strings; serviceTel and serviceId are passed on unparsed.
         */
        public static class CompanyShopBean {

            private String name;
            private String logo;
            private String serviceTel;
            private String serviceId;

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public String getServiceTel() {
                return serviceTel;
            }

            public String getServiceId() {
                return serviceId;
            }
        }

        /**
         * One SKU of the item; select marks the SKU chosen in the cart's spec dialog.
         */
        public static class ItemSkusBean {

            private int id;
            private String name;
            private String norm;
            private String units;
            /**
             * Prices and weight are doubles with no rule tying them; a retailPromotionPrice of 0.0
             * reads the same as no promotion.
             */
            private double weight;
            private int moq;
            private double retailPrice;
            private double retailPromotionPrice;
            private boolean select;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getNorm() {
                return norm;
            }

            public String getUnits() {
                return units;
            }

            public double getWeight() {
                return weight;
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

            /**
             * select is the only field in the item tree with a setter. It starts false on every
             * SKU, and nothing here keeps a single SKU selected, so the caller must clear the
             * others itself.
             */
            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }

        public static class ItemImgsBean {

            private String url;

            /**
             * Image address as received; nothing here checks that it is a valid URL.
             */
            public String getUrl() {
                return url;
            }
        }

        public static class ItemAuditedsBean {

            private String auditedNum;

            /**
             * Kept as a String, so any leading zeros or letters survive unchanged.
             */
            public String getAuditedNum() {
                return auditedNum;
            }
        }
    }
}
