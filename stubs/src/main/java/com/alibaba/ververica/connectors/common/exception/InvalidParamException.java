package com.alibaba.ververica.connectors.common.exception;

/** Stand-in for connector-common's error for a wrong option or table definition. */
public class InvalidParamException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidParamException(String message) {
        super(message);
    }
}
