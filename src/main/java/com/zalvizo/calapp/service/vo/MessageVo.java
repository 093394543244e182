/*
 * A post as read from the server, with getters only. Every field is boxed, so any value absent
 * from the answer stays null.
 */
package com.zalvizo.calapp.service.vo;

import java.io.Serializable;

/**
 * One post of the circle. Serializable because it is passed to MessageActivity in an Intent.
 */
public class MessageVo implements Serializable {
    private Long id;
    private String userUrl;
    private String nickname;
    private Long createTime;
    private String message;
    private String picUrl;
    /**
     * Unboxing a null replyNum into an int throws, so check it first.
     */
    private Integer replyNum;

    public Long getId() {
        return id;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getMessage() {
        return message;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public Integer getReplyNum() {
        return replyNum;
    }
}
