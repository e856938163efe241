package com.alibaba.timetunnel.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Big-endian int framing for the codecs' length-prefixed blocks.
 */
public class IOUtils {
    public static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /**
     * Returns -1 when the stream ends before the first byte; a stream ending inside the int throws.
     */
    public static int readInt(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            return -1;
        }
        byte[] rest = new byte[3];
        readFully(in, rest);
        return (b << 24) | ((rest[0] & 0xff) << 16) | ((rest[1] & 0xff) << 8) | (rest[2] & 0xff);
    }

    public static void readFully(InputStream in, byte[] data) throws IOException {
        int off = 0;
        while (off < data.length) {
            int n = in.read(data, off, data.length - off);
            if (n < 0) {
                throw new EOFException("expected " + data.length + " bytes, got " + off);
            }
            off += n;
        }
    }
}
