package com.jalnotor.sdk.comments;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一页评论
 */
public class CommentsBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson fills these fields by name from the comment/get response. Renaming them breaks parsing.
     */
    private int pageindex;
    private int pagesize;
    private int totalPageCount;
    private int total;
    private ArrayList<CommentsData> commentList;

    public int getPageindex() {
        return pageindex;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    /**
     * This is null when the response has no commentList.
     */
    public ArrayList<CommentsData> getCommentList() {
        return commentList;
    }

    @Override
    public String toString() {
        return "CommentsBase [" + "pageindex=" + pageindex + ", " + "pagesize=" + pagesize + ", " + "totalPageCount=" + totalPageCount + ", " + "total=" + total + ", " + "commentList=" + commentList + "]";
    }
}
