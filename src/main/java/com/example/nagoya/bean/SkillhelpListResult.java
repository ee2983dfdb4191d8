/*
 * Holds a list response with four independent lists: nlist and zlist entries (title, source,
 * image, id), qlist entries (a question, its answer and expert fields) and video entries (name and
 * cover). Nothing links entries across lists. Every data field is read-only here and stays at its
 * default when absent.
 */
package com.example.nagoya.bean;

import java.util.List;

public class SkillhelpListResult {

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

        /**
         * Each list is null, not empty, when absent, and the getters return it without copying.
         */
        private List<Nlist> nlist;
        private List<Zlist> zlist;
        private List<Qlist> qlist;
        private List<Video> video;

        public List<Nlist> getNlist() {
            return nlist;
        }

        public List<Zlist> getZlist() {
            return zlist;
        }

        public List<Qlist> getQlist() {
            return qlist;
        }

        public List<Video> getVideo() {
            return video;
        }

        /**
         * Nlist and Zlist have the same fields but are separate types, so an entry of one can't be
         * passed where the other is expected, and a change to one type doesn't carry over to the
         * other.
         */
        public static class Nlist {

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

            public int getId() {
                return id;
            }
        }

        public static class Zlist {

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

            public int getId() {
                return id;
            }
        }

        /**
         * expertId is an int, so an entry without an expert reads as 0, not null.
         */
        public static class Qlist {

            private String question;
            private String answer;
            private String expertName;
            private String expertAcademicName;
            private int expertId;

            public String getQuestion() {
                return question;
            }

            public String getAnswer() {
                return answer;
            }

            public String getExpertName() {
                return expertName;
            }

            public String getExpertAcademicName() {
                return expertAcademicName;
            }

            public int getExpertId() {
                return expertId;
            }
        }

        /**
         * Only a name and a cover image; unlike the other entries there is no id field, so callers
         * can't address a single video by id from this data.
         */
        public static class Video {

            private String name;
            private String coverImg;

            public String getName() {
                return name;
            }

            public String getCoverImg() {
                return coverImg;
            }
        }
    }
}
