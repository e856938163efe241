package com.alibaba.timetunnel.compress;

/**
 * Thrown when no compression has the given name.
 */
public class TTCompressNotFoundException extends TTCompressNotSupportException {
    public TTCompressNotFoundException(String message) {
        super(message);
    }
}
