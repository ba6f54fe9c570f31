/*
 * Holds one review as four String properties with getters and setters; MyPJadapter shows truename,
 * content and comment_at from it.
 */
package com.mm.txh.ui.my.bean;

import java.io.Serializable;

/**
 * One patient review from /App_Doctor/CommentList. Field names equal the JSON keys.
 */
public class Comment implements Serializable {

    private String comment_id;
    private String truename;
    private String content;
    private String comment_at;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * comment_at is shown unformatted by MyPJadapter, so the server's text is what appears.
     */
    public String getComment_at() {
        return comment_at;
    }

    public void setComment_at(String comment_at) {
        this.comment_at = comment_at;
    }
}
