package com.zalvizo.calapp.service.vo;

/**
 * A comment on a question; createTime holds epoch milliseconds as text.
 */
public class QuestionCommentVo {
    private String nickname;
    private String createTime;
    private String content;

    public String getNickname() {
        return nickname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
