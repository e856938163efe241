package com.alibaba.timetunnel.compress;

/**
 * Thrown when a known compression is asked for but has no codec.
 */
public class TTCompressNotSupportException extends TTCompressException {
    public TTCompressNotSupportException(String message) {
        super(message);
    }
}
