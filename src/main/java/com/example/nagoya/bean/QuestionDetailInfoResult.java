/*
 * Holds the reply for one question's detail: the status block and a single record with the
 * question's title, text, attached images, the asker's name and logo and the time it was added.
 * The record also carries the answering expert's name, logo, answer and answer time, along with
 * status, assessment and reply attitude values. Every time is a plain string as sent, and the
 * record's fields are read-only once filled.
 */
package com.example.nagoya.bean;

import java.util.List;

public class QuestionDetailInfoResult {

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

    /**
     * A field whose key is missing from the reply keeps its Java default: null for the strings and
     * the image list, and 0 for assessment and status.
     */
    public static class DataBean {

        private String title;
        private String clientLogo;
        private List<ImgsBean> imgs;
        private String clientName;
        private String addedTime;
        private String question;
        /**
         * Kept as a plain integer with no range check, so any value the server sends is stored
         * unchanged.
         */
        private int assessment;
        private int status;
        private String replyAttitude;
        private String expertLogo;
        private String expertName;
        private String answerTime;
        private String answer;

        public String getTitle() {
            return title;
        }

        public String getClientLogo() {
            return clientLogo;
        }

        public List<ImgsBean> getImgs() {
            return imgs;
        }

        public String getClientName() {
            return clientName;
        }

        public String getAddedTime() {
            return addedTime;
        }

        public String getQuestion() {
            return question;
        }

        public int getAssessment() {
            return assessment;
        }

        public int getStatus() {
            return status;
        }

        public String getReplyAttitude() {
            return replyAttitude;
        }

        public String getExpertLogo() {
            return expertLogo;
        }

        public String getExpertName() {
            return expertName;
        }

        public String getAnswerTime() {
            return answerTime;
        }

        public String getAnswer() {
            return answer;
        }

        /**
         * Each entry holds one image address in img, as a string.
         */
        public static class ImgsBean {

            private String img;

            public String getImg() {
                return img;
            }
        }
    }
}
