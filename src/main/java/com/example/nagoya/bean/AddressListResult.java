/*
 * Parsed list of saved addresses: data wraps a list of entries, each with an id, consignee, region
 * and address text, and a default flag. Only the entries are Serializable, so a single entry can
 * be written out through Java serialization on its own. isDefault is the one entry field with a
 * setter, which lets the app change the default mark on its local copy.
 */
package com.example.nagoya.bean;

import java.io.Serializable;
import java.util.List;

public class AddressListResult {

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

    /**
     * Not Serializable itself; only its ListBean entries are, so pass single entries rather than
     * this wrapper.
     */
    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Serializable with no serialVersionUID declared. Changing its fields therefore changes
         * the computed id and stops previously serialized copies from loading.
         */
        public static class ListBean implements Serializable {

            private int id;
            private String consignee;
            private String regionName;
            private String address;
            private String mob;
            /**
             * An int flag. setIsDefault changes only this in-memory object, not the stored record
             * on the server.
             */
            private int isDefault;
            /**
             * Separate from regionName. Both are raw strings, and neither is derived from the
             * other here.
             */
            private String region;

            public int getId() {
                return id;
            }

            public String getConsignee() {
                return consignee;
            }

            public String getRegionName() {
                return regionName;
            }

            public String getAddress() {
                return address;
            }

            public String getMob() {
                return mob;
            }

            public int getIsDefault() {
                return isDefault;
            }

            public void setIsDefault(int isDefault) {
                this.isDefault = isDefault;
            }

            public String getRegion() {
                return region;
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
