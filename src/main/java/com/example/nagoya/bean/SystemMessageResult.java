/*
 * Holds a message list response: a status block plus one list of message summaries. Each entry
 * carries int codes and display Strings that pass through unread here.
 */
package com.example.nagoya.bean;

import java.util.List;

public class SystemMessageResult {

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
         * Null rather than empty when absent; returned as held, not copied.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private int id;
            /**
             * type, status and reserved are bare int codes, 0 when absent; this class gives them
             * no meaning and checks no range.
             */
            private int type;
            private int status;
            private String title;
            private String times;
            private String companySenderName;
            private int reserved;

            public int getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            public String getTitle() {
                return title;
            }

            public String getTimes() {
                return times;
            }

            public String getCompanySenderName() {
                return companySenderName;
            }

            public int getReserved() {
                return reserved;
            }
        }
    }
}
