package com.alibaba.timetunnel.compress;

/**
 * Thrown when compressing or decompressing TT data fails.
 */
public class TTCompressException extends Exception {
    public TTCompressException(String message) {
        super(message);
    }

    public TTCompressException(String message, Throwable cause) {
        super(message, cause);
    }
}
