package com.jalnotor.sdk.comments;

import java.io.Serializable;

/**
 * 发表评论的结果：code 为 100 时成功，message 为提示；data.state 为 1 时评论已直接发布（无需审核）
 */
public class CommentAddBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson fills this class in CommentsManager by field name, so renaming a field stops it from
     * being parsed.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A response without "data" leaves data null, so check it before reading state.
     */
    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private int state;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    @Override
    public String toString() {
        // data is not included in toString.
        return "CommentAddBean [code=" + code + ", message=" + message + "]";
    }
}
