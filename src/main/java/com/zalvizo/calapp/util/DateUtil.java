/*
 * Formats epoch milliseconds with the given pattern in the default time zone; a null time throws
 * when it is unboxed.
 */
package com.zalvizo.calapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatLongTime(String format,Long time){
        SimpleDateFormat formatte = new SimpleDateFormat(format);
        Date date = new Date(time);
        return formatte.format(date);
    }

}
