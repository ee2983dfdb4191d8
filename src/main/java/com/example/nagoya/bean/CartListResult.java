/*
 * Parsed shopping cart. data is a list whose elements each wrap a myCarts list of per-shop groups,
 * and each group holds that shop's items. Besides the server fields, both groups and items carry
 * checked and editMode flags that only the app sets, so selection and edit state live on the same
 * objects. DataBean, groups and items are Serializable, though the outer result and status block
 * are not, and their many setters let the app build or change entries locally.
 */
package com.example.nagoya.bean;

import java.io.Serializable;
import java.util.List;

public class CartListResult {

    /**
     * Null unless the reply carries a data array; each element holds a myCarts list rather than
     * the groups themselves.
     */
    private List<DataBean> data;
    private ResultBean result;

    public List<DataBean> getData() {
        return data;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class DataBean implements Serializable {

        /**
         * setMyCarts replaces the whole group list, while the getter returns the same reference,
         * so edits made through it change this object.
         */
        private List<MyCartsBean> myCarts;

        public List<MyCartsBean> getMyCarts() {
            return myCarts;
        }

        public void setMyCarts(List<MyCartsBean> myCarts) {
            this.myCarts = myCarts;
        }

        /**
         * Serializable with no serialVersionUID. Changing fields alters the computed id and stops
         * old serialized copies from loading.
         */
        public static class MyCartsBean implements Serializable {

            /**
             * companyId and companyName have setters so a group can be built locally. name and
             * companyType have only getters and stay as the reply sent them.
             */
            private int companyId;
            private String companyName;
            private String name;
            private int companyType;
            /**
             * Null unless supplied. setItems replaces the list reference, and an empty list leaves
             * the group with no items.
             */
            private List<ItemsBean> items;
            /**
             * Client-side selection and edit state, not sent by the server.
             */
            private boolean checked;
            /**
             * False after parsing. The group's flags and each item's flags are independent fields,
             * and nothing in this class keeps them in step.
             */
            private boolean editMode;

            public int getCompanyId() {
                return companyId;
            }

            public void setCompanyId(int companyId) {
                this.companyId = companyId;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getName() {
                return name;
            }

            public int getCompanyType() {
                return companyType;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public void setItems(List<ItemsBean> items) {
                this.items = items;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public boolean isEditMode() {
                return editMode;
            }

            public void setEditMode(boolean editMode) {
                this.editMode = editMode;
            }

            /**
             * One SKU line in a shop group, with its own checked and editMode flags that are set
             * separately from the group's.
             */
            public static class ItemsBean implements Serializable {

                /**
                 * Has a setter but no getter, so nothing in this class reads it back.
                 */
                private String companyIdSkuId;
                private String itemId;
                private String itemName;
                /**
                 * skuId is an int while itemId is a String, so lookups must not mix the two types.
                 */
                private int skuId;
                private String skuName;
                private String defaultImg;
                /**
                 * norm has only a getter, while units and weight have only setters.
                 */
                private String norm;
                private String units;
                private double weight;
                /**
                 * price and retailPrice are doubles. A line total of 2.5 times qty 3 gives 7.5,
                 * but binary rounding turns 0.1 times 3 into 0.30000000000000004, so round totals
                 * before display.
                 */
                private double price;
                private double retailPrice;
                /**
                 * qty and moq are plain ints with no check between them. Nothing here stops setQty
                 * from going below moq, or to zero or a negative value.
                 */
                private int qty;
                private int moq;
                /**
                 * Client-only flags that are false after parsing. Because the class is
                 * Serializable, they are written out along with the item.
                 */
                private boolean checked;
                private boolean editMode;

                public void setCompanyIdSkuId(String companyIdSkuId) {
                    this.companyIdSkuId = companyIdSkuId;
                }

                public String getItemId() {
                    return itemId;
                }

                public void setItemId(String itemId) {
                    this.itemId = itemId;
                }

                public String getItemName() {
                    return itemName;
                }

                public void setItemName(String itemName) {
                    this.itemName = itemName;
                }

                public int getSkuId() {
                    return skuId;
                }

                public void setSkuId(int skuId) {
                    this.skuId = skuId;
                }

                public String getSkuName() {
                    return skuName;
                }

                public void setSkuName(String skuName) {
                    this.skuName = skuName;
                }

                public String getDefaultImg() {
                    return defaultImg;
                }

                public void setDefaultImg(String defaultImg) {
                    this.defaultImg = defaultImg;
                }

                public String getNorm() {
                    return norm;
                }

                public void setUnits(String units) {
                    this.units = units;
                }

                public void setWeight(double weight) {
                    this.weight = weight;
                }

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public double getRetailPrice() {
                    return retailPrice;
                }

                public int getQty() {
                    return qty;
                }

                public void setQty(int qty) {
                    this.qty = qty;
                }

                public int getMoq() {
                    return moq;
                }

                public void setMoq(int moq) {
                    this.moq = moq;
                }

                public boolean isChecked() {
                    return checked;
                }

                public void setChecked(boolean checked) {
                    this.checked = checked;
                }

                public boolean isEditMode() {
                    return editMode;
                }

                public void setEditMode(boolean editMode) {
                    this.editMode = editMode;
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
