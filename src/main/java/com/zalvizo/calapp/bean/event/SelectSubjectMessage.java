package com.zalvizo.calapp.bean.event;

/**
 * Carries the subject type chosen in SubjectSelectActivity.
 */
public class SelectSubjectMessage {
    private Integer type;

    public SelectSubjectMessage(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
