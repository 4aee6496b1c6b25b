package com.jalnotor.sdk.comments;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一页评论
 */
public class CommentsBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageindex;
    private int pagesize;
    private int totalPageCount;
    private int total;
    private ArrayList<CommentsData> commentList;

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<CommentsData> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<CommentsData> commentList) {
        this.commentList = commentList;
    }

    @Override
    public String toString() {
        return "CommentsBase [" + "pageindex=" + pageindex + ", " + "pagesize=" + pagesize + ", " + "totalPageCount=" + totalPageCount + ", " + "total=" + total + ", " + "commentList=" + commentList + "]";
    }
}
