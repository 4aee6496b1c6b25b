/*
 * Groups two sets of settings into one serializable object: the outer holder carries one
 * ActivityBean and one UserBean, each a plain bean whose fields are read and written through
 * matching accessors, except likeNumIcon, which is a public field. Nothing is validated or
 * defaulted, so unset strings stay null and unset ints stay 0. The whole tree can be written with
 * Java serialization because both nested types implement Serializable; replacing either with a
 * non-serializable type would make writing the outer object throw NotSerializableException.
 */
package com.privenor.children.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class's shape; changing
 * its fields or methods makes copies serialized before the change fail to read back with
 * InvalidClassException.
 */
public class UGCTempUiBean implements Serializable {

    /**
     * Either reference may be null when its setter was never called, so callers check before
     * reading nested values.
     */
    private ActivityBean activity;
    private UserBean user;

    public ActivityBean getActivity() {
        return activity;
    }

    /**
     * Stores the reference without copying, so later changes made through the passed ActivityBean
     * also show up through getActivity.
     */
    public void setActivity(ActivityBean activity) {
        this.activity = activity;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * The accessor names keep the underscores of the fields (getMain_bg for main_bg), so code that
     * maps by field or property name depends on these exact spellings, and renaming one changes
     * that mapping.
     */
    public static class ActivityBean implements Serializable {

        /**
         * Both ints are returned exactly as set, with no range check; an unset value reads as 0.
         */
        private int template;
        private int line;
        /**
         * The thirteen private String fields from main_bg to nav_bg are stored as given, null
         * included, with no trimming or format checks.
         */
        private String main_bg;
        private String cnt_label_color;
        private String cnt_number_color;
        private String tab_bg;
        private String tab_text_active_color;
        private String tab_text_color;
        private String tab_line_color;
        private String tab_icon;
        private String vote_btn_img;
        private String vote_btn_disabled_img;
        private String vote_num_text_color;
        private String name_text_color;
        private String nav_bg;
        /**
         * Unlike the other fields here, likeNumIcon has no getter or setter and is read and
         * written directly; it is still part of the serialized form like the private fields.
         */
        public String likeNumIcon;


        public int getTemplate() {
            return template;
        }

        public void setTemplate(int template) {
            this.template = template;
        }

        public int getLine() {
            return line;
        }

        public void setLine(int line) {
            this.line = line;
        }

        public String getMain_bg() {
            return main_bg;
        }

        public void setMain_bg(String main_bg) {
            this.main_bg = main_bg;
        }

        public String getCnt_label_color() {
            return cnt_label_color;
        }

        public void setCnt_label_color(String cnt_label_color) {
            this.cnt_label_color = cnt_label_color;
        }

        public String getCnt_number_color() {
            return cnt_number_color;
        }

        public void setCnt_number_color(String cnt_number_color) {
            this.cnt_number_color = cnt_number_color;
        }

        public String getTab_bg() {
            return tab_bg;
        }

        public void setTab_bg(String tab_bg) {
            this.tab_bg = tab_bg;
        }

        public String getTab_text_active_color() {
            return tab_text_active_color;
        }

        public void setTab_text_active_color(String tab_text_active_color) {
            this.tab_text_active_color = tab_text_active_color;
        }

        public String getTab_text_color() {
            return tab_text_color;
        }

        public void setTab_text_color(String tab_text_color) {
            this.tab_text_color = tab_text_color;
        }

        public String getTab_line_color() {
            return tab_line_color;
        }

        public void setTab_line_color(String tab_line_color) {
            this.tab_line_color = tab_line_color;
        }

        public String getTab_icon() {
            return tab_icon;
        }

        public void setTab_icon(String tab_icon) {
            this.tab_icon = tab_icon;
        }

        public String getVote_btn_img() {
            return vote_btn_img;
        }

        public void setVote_btn_img(String vote_btn_img) {
            this.vote_btn_img = vote_btn_img;
        }

        public String getVote_btn_disabled_img() {
            return vote_btn_disabled_img;
        }

        public void setVote_btn_disabled_img(String vote_btn_disabled_img) {
            this.vote_btn_disabled_img = vote_btn_disabled_img;
        }

        public String getVote_num_text_color() {
            return vote_num_text_color;
        }

        public void setVote_num_text_color(String vote_num_text_color) {
            this.vote_num_text_color = vote_num_text_color;
        }

        public String getName_text_color() {
            return name_text_color;
        }

        public void setName_text_color(String name_text_color) {
            this.name_text_color = name_text_color;
        }

        public String getNav_bg() {
            return nav_bg;
        }

        public void setNav_bg(String nav_bg) {
            this.nav_bg = nav_bg;
        }
    }

    /**
     * Implements Serializable so the outer object's user reference can be serialized; like
     * ActivityBean it declares no serialVersionUID, and its main_bg is a separate value from
     * ActivityBean's field of the same name.
     */
    public static class UserBean implements Serializable{

        /**
         * All fourteen fields are Strings with no format checks; values pass through unchanged
         * between setter and getter, and null is accepted.
         */
        private String main_bg;
        private String number_icon;
        private String number_text_color;
        private String name_color;
        private String play_icon;
        private String visit_num_text_color;
        /**
         * like_num_icon is separate from ActivityBean's public likeNumIcon; setting one does not
         * change the other.
         */
        private String like_num_icon;
        private String like_active_icon;
        private String video_intro_bg;
        private String video_intro_text_color;
        private String comment_user_text_color;
        private String comment_time_text_color;
        private String comment_content_text_color;
        private String vote_btn_icon;

        public String getMain_bg() {
            return main_bg;
        }

        public void setMain_bg(String main_bg) {
            this.main_bg = main_bg;
        }

        public String getNumber_icon() {
            return number_icon;
        }

        public void setNumber_icon(String number_icon) {
            this.number_icon = number_icon;
        }

        public String getNumber_text_color() {
            return number_text_color;
        }

        public void setNumber_text_color(String number_text_color) {
            this.number_text_color = number_text_color;
        }

        public String getName_color() {
            return name_color;
        }

        public void setName_color(String name_color) {
            this.name_color = name_color;
        }

        public String getPlay_icon() {
            return play_icon;
        }

        public void setPlay_icon(String play_icon) {
            this.play_icon = play_icon;
        }

        public String getVisit_num_text_color() {
            return visit_num_text_color;
        }

        public void setVisit_num_text_color(String visit_num_text_color) {
            this.visit_num_text_color = visit_num_text_color;
        }

        public String getLike_num_icon() {
            return like_num_icon;
        }

        public void setLike_num_icon(String like_num_icon) {
            this.like_num_icon = like_num_icon;
        }

        public String getLike_active_icon() {
            return like_active_icon;
        }

        public void setLike_active_icon(String like_active_icon) {
            this.like_active_icon = like_active_icon;
        }

        public String getVideo_intro_bg() {
            return video_intro_bg;
        }

        public void setVideo_intro_bg(String video_intro_bg) {
            this.video_intro_bg = video_intro_bg;
        }

        public String getVideo_intro_text_color() {
            return video_intro_text_color;
        }

        public void setVideo_intro_text_color(String video_intro_text_color) {
            this.video_intro_text_color = video_intro_text_color;
        }

        public String getComment_user_text_color() {
            return comment_user_text_color;
        }

        public void setComment_user_text_color(String comment_user_text_color) {
            this.comment_user_text_color = comment_user_text_color;
        }

        public String getComment_time_text_color() {
            return comment_time_text_color;
        }

        public void setComment_time_text_color(String comment_time_text_color) {
            this.comment_time_text_color = comment_time_text_color;
        }

        public String getComment_content_text_color() {
            return comment_content_text_color;
        }

        public void setComment_content_text_color(String comment_content_text_color) {
            this.comment_content_text_color = comment_content_text_color;
        }

        public String getVote_btn_icon() {
            return vote_btn_icon;
        }

        public void setVote_btn_icon(String vote_btn_icon) {
            this.vote_btn_icon = vote_btn_icon;
        }
    }
}
