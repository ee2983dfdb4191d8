/*
 * Request body that the app builds for saving comments: a type flag plus a list of per-item
 * entries, each holding scores, text and image paths. Nearly every member is a setter, and the
 * only getters are for the comment list and itemId. Callers therefore fill one CommentsBean per
 * item, collect them in a list, set that list here and send the whole object.
 */
package com.example.nagoya.bean;

import java.util.List;

/**
 * Body of comment/savecomment: one comment per rated item of an order.
 */
public class AddCommentBean {

    /**
     * Has a setter but no getter, and stays 0 if never set.
     */
    private int type;
    /**
     * Null until setComments is called. getComments returns the same list reference, so adding to
     * that list changes this body.
     */
    private List<CommentsBean> comments;

    public void setType(int type) {
        this.type = type;
    }

    public List<CommentsBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentsBean> comments) {
        this.comments = comments;
    }

    public static class CommentsBean {

        /**
         * All ids and scores are plain ints that default to 0 when their setter is not called, so
         * each one the server needs should be set explicitly.
         */
        private int clientId;
        private int companyId;
        private String content;
        private int deliverySpeedScore;
        /**
         * An int flag rather than a boolean; this class does not fix which values it accepts.
         */
        private int isAnonymous;
        private int itemScore;
        private int itempackScore;
        private int orderId;
        private int serviceScore;
        /**
         * The only CommentsBean field with a getter. AddCommentImgResult.DataBean also carries an
         * itemId next to its image paths, so an upload result can be matched to the entry with the
         * same itemId.
         */
        private int itemId;
        /**
         * Stored by reference exactly as given; both null and an empty list are accepted.
         */
        private List<String> imgs;

        public void setClientId(int clientId) {
            this.clientId = clientId;
        }

        public void setCompanyId(int companyId) {
            this.companyId = companyId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDeliverySpeedScore(int deliverySpeedScore) {
            this.deliverySpeedScore = deliverySpeedScore;
        }

        public void setIsAnonymous(int isAnonymous) {
            this.isAnonymous = isAnonymous;
        }

        public void setItemScore(int itemScore) {
            this.itemScore = itemScore;
        }

        public void setItempackScore(int itempackScore) {
            this.itempackScore = itempackScore;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public void setServiceScore(int serviceScore) {
            this.serviceScore = serviceScore;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public void setImgs(List<String> imgs) {
            this.imgs = imgs;
        }
    }
}
