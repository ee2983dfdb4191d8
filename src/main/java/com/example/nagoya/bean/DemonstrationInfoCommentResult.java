/*
 * Holds comments on farm entries with a status block: getData returns DataBean groups, each with a
 * comment count and a flat list of PlotsCommentsBean items, in which replies point at their parent
 * through parentId instead of being nested.
 */
package com.example.nagoya.bean;

import java.util.List;

public class DemonstrationInfoCommentResult {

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

    public static class DataBean {

        /**
         * Held apart from the list, so it need not equal plotsComments.size().
         */
        private int commentNum;
        private List<PlotsCommentsBean> plotsComments;

        public int getCommentNum() {
            return commentNum;
        }

        public List<PlotsCommentsBean> getPlotsComments() {
            return plotsComments;
        }

        public static class PlotsCommentsBean {

            /**
             * Replies refer to this id, so rebuilding a thread means grouping the list by
             * parentId, with this id written as text to match.
             */
            private int id;
            private int clientId;
            /**
             * \"0\" for a top-level comment.
             */
            private String parentId;
            private String companyName;
            private String webName;
            private String content;
            private String addTime;

            public int getId() {
                return id;
            }

            public int getClientId() {
                return clientId;
            }

            /**
             * Compare with equals, e.g. "0".equals(getParentId()) for a top-level comment; == on
             * strings compares identity and can miss a match, and a null value matches neither
             * case.
             */
            public String getParentId() {
                return parentId;
            }

            public String getCompanyName() {
                return companyName;
            }

            public String getWebName() {
                return webName;
            }

            public String getContent() {
                return content;
            }

            public String getAddTime() {
                return addTime;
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
