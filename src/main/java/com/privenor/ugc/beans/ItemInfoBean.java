package com.privenor.ugc.beans;

import java.io.Serializable;

/**
 * 推送给报名网页(initSignupPage)的数据
 */
public class ItemInfoBean implements Serializable {
    private String title;
    private String subtitle;
    public int level;       // columnID
    public String note;     // columnType
    public int rank;        // mouldId
    public String label;    // userId
    public String tag;      // marked
    private DetailBean detail;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    /**
     * Every detail field is optional and keeps its default (0 or null) unless its setter is
     * called.
     */
    public static class DetailBean implements Serializable {
        private int url;
        private String path;
        private int duration;
        private String cover;
        private String thumb;
        private String badge;
        private String caption;
        private String footer;
        private String header;
        private int rating;
        private String icon;
        private int score;
        private int votes;
        private int views;
        private int likes;
        private long timestamp;
        private String note;

        public void setUrl(int url) {
            this.url = url;
        }

        /**
         * A numeric path is stored as its decimal string; 42 becomes "42".
         */
        public void setPath(int path) {
            this.path = String.valueOf(path);
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setVotes(int votes) {
            this.votes = votes;
        }

        public void setViews(int views) {
            this.views = views;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
