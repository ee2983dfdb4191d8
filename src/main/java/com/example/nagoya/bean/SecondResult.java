/*
 * Holds a two-level category reply: the status block and a list of groups. Each group has its own
 * name, icon and fullId, its parent's id and name, and a list of child entries that carry only a
 * name, icon and fullId. Child entries hold no link back to their group, so a child's parent is
 * known only from the group that contains it.
 */
package com.example.nagoya.bean;

import java.util.List;

public class SecondResult {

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

        /**
         * parentId and parentName come straight from the reply, so a group with no parent keys
         * reads as 0 and null.
         */
        private int parentId;
        private String parentName;
        private List<ListBean> list;
        private String name;
        private String icon;
        /**
         * fullId is a string, not a number, so ids compare as text, and "10" and "010" count as
         * different.
         */
        private String fullId;

        public int getParentId() {
            return parentId;
        }

        public String getParentName() {
            return parentName;
        }

        public List<ListBean> getList() {
            return list;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getFullId() {
            return fullId;
        }

        public static class ListBean {

            private String name;
            private String icon;
            private String fullId;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getFullId() {
                return fullId;
            }
        }
    }
}
