package com.alibaba.ververica.connectors.common.exception;

/** Stand-in for connector-common's error helper: always throws the given error. */
public class ErrorUtils {

    public static void throwException(String errorMessage) {
        throw new InvalidParamException(errorMessage);
    }
}
