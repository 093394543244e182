package com.zalvizo.calapp.service.vo;

/**
 * The account returned by register and login; username is the phone number and key signs later
 * requests.
 */
public class CustomerVo {
    private String username;
    private String key;
    private Long customerId;
    private String picUrl;
    private String nickname;

    public String getUsername() {
        return username;
    }

    public String getKey() {
        return key;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getNickname() {
        return nickname;
    }
}
