package com.zalvizo.calapp.bean.enums;

/**
 * These values are the prefixes of ChapterType values.
 */
public enum SubjectType {
    /**
     * 中国民航局
     */
    CAAC(1001),
    /**
     * 美国联邦航空署
     */
    FAA(1002),
    /**
     * 航空公司签派员
     */
    DISPATCHER(1003),
    /**
     * 飞行执照（PPL私照&CPL商照）
     */
    FLYLICENSE(1004);

    private int value;

    SubjectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
