package com.zalvizo.calapp.service.vo;

/**
 * A reply to a post; replayName is empty when it answers the post itself.
 */
public class MessageCommentVo {
    private String publishName;
    private String replayName;
    private String replyContent;

    public String getPublishName() {
        return publishName;
    }

    public String getReplayName() {
        return replayName;
    }

    public String getReplyContent() {
        return replyContent;
    }
}
