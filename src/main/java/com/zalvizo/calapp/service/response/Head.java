package com.zalvizo.calapp.service.response;

/**
 * Fields every server answer carries: whether it succeeded, a result code and a message.
 */
public class Head {
    private boolean success;
    private int code;
    private String info;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
