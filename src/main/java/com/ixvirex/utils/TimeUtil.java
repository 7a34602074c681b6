package com.ixvirex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** "yyyy-MM-dd"; OrderActivity splits it on '-'. */
    public static String getSimpleDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** "HH:mm"; OrderActivity splits it on ':'. */
    public static String getSimpleTime(long time) {
        return format("HH:mm", time);
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm" (or "yyyy-MM-dd") into a java.sql.Date, which
     * KdOrderInfo casts to; null when it does not parse.
     */
    public static Date getServerDate(String str) {
        if (str == null) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                Date d = new SimpleDateFormat(p, Locale.getDefault()).parse(str.trim());
                return new java.sql.Date(d.getTime());
            } catch (ParseException e) {
            }
        }
        return null;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
