/*
 * Holds the reviews of an item together with their summary counts and a status block. getData
 * returns a DataBean with totals per rating band and the list of CommentsBean reviews. Each review
 * can carry images, a shop reply and a follow-up, and the follow-up can in turn carry its own
 * images and shop reply by reusing the same two nested types. Reading a reply therefore takes one
 * or two null checks, first at the review and then at its follow-up.
 */
package com.example.nagoya.bean;

import java.util.List;

public class CommentListResult {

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

        /**
         * Like the other counts, a plain int that is 0 when absent; the counts are stored as
         * received, and nothing here checks that the bands add up to this total.
         */
        private int totalCount;
        /**
         * Kept as text rather than a number, so a caller that needs its value must parse it and
         * handle text that is not numeric.
         */
        private String favorableRate;
        private int picCount;
        private int addCount;
        private int goodCount;
        private int moddleCount;
        private int negativeCount;
        /**
         * Null until assigned and handed out without copying, so anything holding this list sees
         * later changes made through the getter.
         */
        private List<CommentsBean> comments;

        public int getTotalCount() {
            return totalCount;
        }

        public String getFavorableRate() {
            return favorableRate;
        }

        public int getPicCount() {
            return picCount;
        }

        public int getAddCount() {
            return addCount;
        }

        public int getGoodCount() {
            return goodCount;
        }

        public int getModdleCount() {
            return moddleCount;
        }

        public int getNegativeCount() {
            return negativeCount;
        }

        public List<CommentsBean> getComments() {
            return comments;
        }

        public static class CommentsBean {

            private String clientName;
            private String clientImg;
            /**
             * An int rather than a boolean, so any value is accepted, and 0 is also what a missing
             * field gives.
             */
            private int isAnonymous;
            private String addTime;
            private int itemScore;
            private String content;
            /**
             * Its element type is shared with SecCommentBean, so image handling written for one
             * works for the other.
             */
            private List<CommentImgsBeanX> commentImgs;
            /**
             * Null when the shop has not replied.
             */
            private ShopCommentBean shopComment;
            /**
             * Null when there is no follow-up comment.
             */
            private SecCommentBean secComment;

            public String getClientName() {
                return clientName;
            }

            public String getClientImg() {
                return clientImg;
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

            public List<CommentImgsBeanX> getCommentImgs() {
                return commentImgs;
            }

            public ShopCommentBean getShopComment() {
                return shopComment;
            }

            public SecCommentBean getSecComment() {
                return secComment;
            }

            public static class CommentImgsBeanX {

                private String url;

                public String getUrl() {
                    return url;
                }
            }

            public static class ShopCommentBean {

                private String addTime;
                private String content;

                public String getAddTime() {
                    return addTime;
                }

                public String getContent() {
                    return content;
                }
            }

            public static class SecCommentBean {

                private String addTime;
                private String content;
                private List<CommentImgsBeanX> commentImgs;
                /**
                 * Same type as the review's own shop reply, so one piece of code can show a shop
                 * reply at either level.
                 */
                private ShopCommentBean shopComment;

                public String getAddTime() {
                    return addTime;
                }

                public String getContent() {
                    return content;
                }

                public List<CommentImgsBeanX> getCommentImgs() {
                    return commentImgs;
                }

                public ShopCommentBean getShopComment() {
                    return shopComment;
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
