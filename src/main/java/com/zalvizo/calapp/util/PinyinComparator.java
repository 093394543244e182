package com.zalvizo.calapp.util;

import com.zalvizo.calapp.model.DBShortWords;

import java.util.Comparator;

/**
 * Orders short words by the upper-cased first letter of the short name, A-Z first and "#" (any
 * other first character) last, then by the short name.
 */
public class PinyinComparator implements Comparator<DBShortWords> {

    @Override
    public int compare(DBShortWords o1, DBShortWords o2) {
        String l1 = getLetter(o1.getShortName());
        String l2 = getLetter(o2.getShortName());
        if (!l1.equals(l2)) {
            if (l1.equals("#")) {
                return 1;
            }
            if (l2.equals("#")) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        return o1.getShortName().compareTo(o2.getShortName());
    }

    /**
     * The upper-cased first character of name when it is A-Z, else "#".
     */
    public static String getLetter(String name) {
        if (name != null && name.length() > 0) {
            char c = Character.toUpperCase(name.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
