package com.alibaba.ververica.connectors.common.util;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Stand-in for connector-common's date helper: formats timestamps as "yyyy-MM-dd HH:mm:ss.SSS"
 * and dates as "yyyy-MM-dd" in the given time zone id (the JVM's zone when empty).
 */
public class DateUtil {

    public static String timeStamp2String(Timestamp value, String timeZone) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", value, timeZone);
    }

    public static String date2String(Date value, String timeZone) {
        return format("yyyy-MM-dd", value, timeZone);
    }

    private static String format(String pattern, java.util.Date value, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(StringUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
        return format.format(value);
    }
}
