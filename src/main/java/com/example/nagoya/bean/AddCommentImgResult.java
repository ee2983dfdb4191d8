/*
 * Parsed reply to a comment image upload: the item id the images belong to, the list of returned
 * image paths, and the usual string status block.
 */
package com.example.nagoya.bean;

import java.util.ArrayList;

public class AddCommentImgResult {

    /**
     * Read-only from app code; null when the reply has no data object.
     */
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

        private int itemId;
        /**
         * Declared as ArrayList rather than List, so whatever fills it must supply that concrete
         * type, and callers always get a mutable list.
         */
        private ArrayList<String> imgs;

        public int getItemId() {
            return itemId;
        }

        public ArrayList<String> getImgs() {
            return imgs;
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
