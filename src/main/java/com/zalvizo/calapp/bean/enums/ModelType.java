/*
 * Fixed integer codes that DBHelper uses in its filters, matching rows by string or by Integer
 * form of these values.
 */
package com.zalvizo.calapp.bean.enums;

public enum ModelType {
    AV(100101),
    ME(100102),
    ALL(100103),

    FAA(100201),

    DISPATCHER(100301),

    PRIVATE_LICENSE(100401),//私照
    BUSINESS_LICENSE(100402),//商照
    METER_LICENSE(100403);//仪表

    private int value;

    ModelType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


}
