package com.alibaba.ververica.connectors.common.util;

/** Stand-in for connector-common's string helpers. */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
