/*
 * Holds a history of point changes with a status block: getData leads to a list of ListBean
 * records, each with two point counts, a time string and a type code that says whether the entry
 * added or spent points.
 */
package com.example.nagoya.bean;

import java.util.List;

public class ClientPointListResult {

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

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * Defaults to 0 when absent, like the other int fields here, so a missing value and a
             * real zero look the same.
             */
            private int newPoints;
            private int points;
            private String times;
            /**
             * 1 adds points, 2 spends them.
             */
            private int types;

            public int getNewPoints() {
                return newPoints;
            }

            public int getPoints() {
                return points;
            }

            public String getTimes() {
                return times;
            }

            /**
             * Only 1 and 2 carry a meaning; any other number, including the default 0, matches
             * neither case, so callers need a fallback branch.
             */
            public int getTypes() {
                return types;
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
