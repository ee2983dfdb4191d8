/*
 * Holds the reply for rating an order and also serves as the form state of the rating screens. The
 * server fills in the order id, the shop's company id and one entry for each ordered product,
 * including any shop comment and product comment already made. The screens then write the user's
 * text, star rating, anonymity choice, list position, chosen photos and a photo adapter into each
 * entry. Because each entry holds both server data and edits, the same list objects have to be
 * kept while the user works, or the input is lost.
 */
package com.example.nagoya.bean;

import com.example.nagoya.photopicker.PhotoAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowCommentResult {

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

        private int id;
        /**
         * Only companyId is read from this object; if the reply has no company key it stays null,
         * so check it before calling getCompanyId.
         */
        private CompanyBean company;
        private List<ItemListBean> itemList;

        public int getId() {
            return id;
        }

        public CompanyBean getCompany() {
            return company;
        }

        public List<ItemListBean> getItemList() {
            return itemList;
        }

        public static class CompanyBean {

            private int companyId;

            public int getCompanyId() {
                return companyId;
            }
        }

        /**
         * One ordered product to rate. evaluate, rating, anonymous, selectedPhotos and photoAdapter
         * hold what the user enters on the comment screens; the last two are not read from JSON.
         */
        public static class ItemListBean {

            private int id;
            private String name;
            private String brand;
            private String defaultImg;
            private int status;
            private ShopCommentsBean shopComments;
            private ItemCommentBean itemComment;
            /**
             * The input fields start empty: evaluate is null, rating 0 and anonymous false until
             * the screen sets them, so an untouched entry reads as no text, no stars and not
             * anonymous.
             */
            private String evaluate;
            private int rating;
            private boolean anonymous;
            /**
             * Written only through setPosition, which has no matching getter; it keeps whatever
             * index the caller passes.
             */
            private int position;
            /**
             * transient keeps the picked photo paths and the adapter out of Java serialization and
             * out of any JSON mapping that skips such fields; the list starts empty rather than
             * null.
             */
            private transient ArrayList<String> selectedPhotos = new ArrayList<>();
            private transient PhotoAdapter photoAdapter;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getBrand() {
                return brand;
            }

            public String getDefaultImg() {
                return defaultImg;
            }

            public int getStatus() {
                return status;
            }

            public ShopCommentsBean getShopComments() {
                return shopComments;
            }

            public ItemCommentBean getItemComment() {
                return itemComment;
            }

            public String getEvaluate() {
                return evaluate;
            }

            public void setEvaluate(String evaluate) {
                this.evaluate = evaluate;
            }

            public int getRating() {
                return rating;
            }

            public void setRating(int rating) {
                this.rating = rating;
            }

            public boolean isAnonymous() {
                return anonymous;
            }

            public void setAnonymous(boolean anonymous) {
                this.anonymous = anonymous;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            /**
             * Returns the live list, not a copy, so adding or removing paths through it changes
             * this entry's selection directly.
             */
            public ArrayList<String> getSelectedPhotos() {
                return selectedPhotos;
            }

            /**
             * Null until setPhotoAdapter is called; each entry holds its own adapter reference.
             */
            public PhotoAdapter getPhotoAdapter() {
                return photoAdapter;
            }

            public void setPhotoAdapter(PhotoAdapter photoAdapter) {
                this.photoAdapter = photoAdapter;
            }

            /**
             * The shop comment block for this entry, with its time and text kept as strings; null
             * when the reply has none.
             */
            public static class ShopCommentsBean {

                private String addTime;
                private String content;

                public String getAddTime() {
                    return addTime;
                }

                public String getContent() {
                    return content;
                }
            }

            public static class ItemCommentBean {

                /**
                 * The score already stored in the reply, kept apart from rating, which is the
                 * value the screen sets.
                 */
                private int itemScore;
                private String content;
                private String addTime;
                private List<CommentImgsBean> commentImgs;

                public int getItemScore() {
                    return itemScore;
                }

                public String getContent() {
                    return content;
                }

                public String getAddTime() {
                    return addTime;
                }

                public List<CommentImgsBean> getCommentImgs() {
                    return commentImgs;
                }

                /**
                 * Each comment image is only its address, in url.
                 */
                public static class CommentImgsBean {

                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }
        }
    }
}
