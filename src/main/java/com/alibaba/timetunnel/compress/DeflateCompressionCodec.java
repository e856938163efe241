/*
 * Packs a sequence of byte arrays into one deflate stream and restores them as a list. compress
 * writes each non-null array as an int length followed by its bytes. decompress reads length and
 * bytes pairs back until readInt yields a negative value, and rejects any record longer than the
 * limit. Each call creates and ends its own Deflater or Inflater, so an instance holds only its
 * level.
 */
package com.alibaba.timetunnel.compress;

import com.alibaba.timetunnel.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Deflate {@link CompressionCodec} implementation
 *
 */
public final class DeflateCompressionCodec implements CompressionCodec {

  private final int compressLevel;

  /**
   * Create a DeflateCompressionCodec instance with the fastest compression level (1)
   */
  public DeflateCompressionCodec() {
    this(Deflater.BEST_SPEED);
  }

  /**
   * Create a DeflateCompressionCodec instance
   *
   * @param level Compression level, available levels are [1, 9]
   */
  public DeflateCompressionCodec(int level) {
    // Clamps into [BEST_SPEED, BEST_COMPRESSION], which is [1, 9]: a level of 0 becomes 1 and 12
    // becomes 9.
    this.compressLevel = Math.max(Math.min(level, Deflater.BEST_COMPRESSION), Deflater.BEST_SPEED);
  }

  @Override
  public int getCompressLevel() {
    return compressLevel;
  }

  /**
   * Both subclasses have an empty finalize, so garbage collection does no cleanup for them; native
   * memory is freed only by the explicit end() calls below.
   */
  private static class DeflaterWithoutFinalize extends Deflater {
    @Override
    protected void finalize() {
    }
  }

  private static class InflaterWithoutFinalize extends Inflater {
    @Override
    protected void finalize() {
    }
  }

  @Override
  public String getName() {
    return CodecLoader.CompressNameEnum.DEFLATE.getName();
  }

  @Override
  public byte[] compress(Iterator<byte[]> memoryArrays) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DeflaterWithoutFinalize deflater = new DeflaterWithoutFinalize();
    deflater.setLevel(this.compressLevel);
    DeflaterOutputStream output = new DeflaterOutputStream(bytes, deflater);

    while (memoryArrays.hasNext()) {
      byte[] byteArr = memoryArrays.next();
      // Null entries are skipped entirely, so they do not come back on decompression and the
      // output can hold fewer arrays than the input.
      if (byteArr != null) {
        IOUtils.writeInt(output, byteArr.length);
        output.write(byteArr);
      }
    }

    // Closing writes the remaining deflate data before the buffer is read; because the deflater
    // was passed in, it is ended separately afterwards.
    output.close();
    bytes.close();
    deflater.end();
    return bytes.toByteArray();
  }

  @Override
  public Iterator<byte[]> decompress(byte[] buffer) throws TTCompressException {
    return decompress(buffer, Integer.MAX_VALUE);
  }

  @Override
  public Iterator<byte[]> decompress(byte[] buffer, int maxSize) throws TTCompressException {
    InflaterWithoutFinalize inflater = new InflaterWithoutFinalize();
    InputStream in = new InflaterInputStream(new ByteArrayInputStream(buffer), inflater);

    try {
      List<byte[]> bytes = new ArrayList<>();
      int len = IOUtils.readInt(in);
      
      while (len >= 0) {
        // Checked per record before allocating: with maxSize 1024, a record whose length prefix is
        // 2048 fails without creating the 2048-byte array.
        if (len > maxSize) {
          System.out.println("debug compress size bigger than maxSize(" + maxSize + ";");
          throw new TTCompressException("compress size bigger than maxSize(" + maxSize + ";");
        }
        
        byte[] data = new byte[len];
        IOUtils.readFully(in, data);
        bytes.add(data);
        len = IOUtils.readInt(in);
      }
      return bytes.iterator();
    } catch (Exception ex) {
      throw new TTCompressException("Error occurs during decompression", ex);
    } catch (InternalError ex) {
      throw new TTCompressException("Error occurs during decompression", ex);
    } finally {
      try {
        in.close();
      } catch (IOException ignore) {
      }

      inflater.end();
    }
  }
}
