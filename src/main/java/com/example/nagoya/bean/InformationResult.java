/*
 * Parsed reply of an article list. The articles sit in a list under data, each with a title,
 * source, default image and id, and result holds the status block. Data is the only nested type
 * with a setter on the outer class, so a caller can replace the whole data object, but each
 * article has only getters.
 */
package com.example.nagoya.bean;

import java.util.List;

/**
 * 文章资讯列表
 */
public class InformationResult {

    /**
     * Holds the wrapper object, not the list itself, so callers go through getData().getList() and
     * check both for null.
     */
    private Data data;
    private ResultBean result;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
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

    public static class Data {

        private List<MList> list;

        public List<MList> getList() {
            return list;
        }

        /**
         * One article entry, filled by parsing and read-only afterwards.
         */
        public static class MList {

            private String title;
            private String source;
            private String defaultImg;
            private int id;

            public String getTitle() {
                return title;
            }

            public String getSource() {
                return source;
            }

            public String getDefaultImg() {
                return defaultImg;
            }

            /**
             * Article id as an int; 0 when absent.
             */
            public int getId() {
                return id;
            }
        }
    }
}
