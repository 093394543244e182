/*
 * Lists chapter codes and maps a raw code back to a label. Each code is a SubjectType prefix times
 * 1000 plus a chapter number. CAAC is 1001, FAA 1002, DISPATCHER 1003 and FLYLICENSE 1004. The
 * label lookup in toName is a separate switch, not built from the constants, so a new or changed
 * constant needs a matching case there.
 */
package com.zalvizo.calapp.bean.enums;

public enum ChapterType {

    //CAAC
    M3(1001003),
    M4(1001004),
    M5(1001005),
    M6(1001006),
    M8(1001008),
    M9(1001009),
    /**
     * Worked example: CAAC prefix 1001 times 1000 is 1001000, plus chapter 10, gives 1001010.
     */
    M10(1001010),
    M11(1001011),
    M12(1001012),
    M13(1001013),
    M14(1001014),
    M15(1001015),
    M16(1001016),

    //FAA
    GENERAL(1002001),
    AIRFRAME(1002002),
    POWERPLANT(1002003),

    //DISPATCHER
    HKGZ(1003001),
    QXX(1003002),
    DH(1003003),
    HKQ(1003004),
    TX(1003005),
    JTGZ(1003006),
    FZCCX(1003007),
    QPSJYY(1003008),

    //FLYLICENSE
    FLIGHT_REGULATION(1004001),
    FLIGHT_PRINCIPLE(1004002),
    AIRCRAFT_POWER(1004003),
    AIRCRAFT_SYSTEM(1004004),
    AIR_PILOT(1004005),
    AVIATION_WEATHER(1004006),
    HUMAN_FATOR(1004007),
    LNSTR_ELECTRIC(1004008);

    /**
     * Set once by the constructor and read through getValue.
     */
    private int value;

    ChapterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Gets its result by switching on the raw number. CAAC and FAA codes return the constant's own
     * name, and dispatcher codes return Chinese labels. Any other number, including every
     * FLYLICENSE code, returns the empty string it starts with. The Integer is unboxed for the
     * switch, so a null argument throws NullPointerException.
     */
    public static String toName(Integer value){
        String name="";
        switch (value){
            case 1001003:
                name="M3";
                break;
            case 1001004:
                name="M4";
                break;
            case 1001005:
                name="M5";
                break;
            case 1001006:
                name="M6";
                break;
            case 1001008:
                name="M8";
                break;
            case 1001009:
                name="M9";
                break;
            case 1001010:
                name="M10";
                break;
            case 1001011:
                name="M11";
                break;
            case 1001012:
                name="M12";
                break;
            case 1001013:
                name="M13";
                break;
            case 1001014:
                name="M14";
                break;
            case 1001015:
                name="M15";
                break;
            case 1001016:
                name="M16";
                break;


            case 1002001:
                name="GENERAL";
                break;
            case 1002002:
                name="AIRFRAME";
                break;
            case 1002003:
                name="POWERPLANT";
                break;


            // Codes 1003001 to 1003008 map in order to the constants HKGZ to QPSJYY, but return
            // Chinese labels instead of those names.
            case 1003001:
                name="航空规章";
                break;
            case 1003002:
                name="气象学";
                break;
            case 1003003:
                name="导航";
                break;
            case 1003004:
                name="航空器";
                break;
            case 1003005:
                name="通讯";
                break;
            case 1003006:
                name="交通管制";
                break;
            case 1003007:
                name="紧急和非正常程序";
                break;
            case 1003008:
                name="签派实践应用";
                break;
        }
        return  name;
    }

}
