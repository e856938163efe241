package com.alibaba.timetunnel.compress;

import java.io.IOException;
import java.util.Iterator;

/**
 * Compression codec interface
 *
 */
public interface CompressionCodec {

    /**
     * Get compression level
     *
     */
    int getCompressLevel();

    /**
     * Get compression codec name
     *
     */
    String getName();
    /**
     * Compress byte arrays
     *
     * @param memoryArrays Byte arrays
     * @return compressed byte array
     * @throws IOException If I/O related error occurs during compression
     */
    byte[] compress(Iterator<byte[]> memoryArrays) throws IOException;

    /**
     * Decompress a compressed byte array
     *
     * @param buffer Compressed byte array
     * @return an {@link Iterator} of byte arrays
     * @throws TTCompressException If error occurs during decompression
     */
    Iterator<byte[]> decompress(byte[] buffer) throws TTCompressException;

    /**
     * Decompress a compressed byte array
     *
     * @param buffer          Compressed byte array
     * @param maxUncompressed Maximum allowed uncompressed size
     * @return an {@link Iterator} of byte arrays
     * @throws TTCompressException If error occurs during decompression
     */
    Iterator<byte[]> decompress(byte[] buffer, int maxUncompressed) throws TTCompressException;
}
