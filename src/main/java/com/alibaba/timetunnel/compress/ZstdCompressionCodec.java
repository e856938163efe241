/*
 * Packs a sequence of byte arrays into one checksummed zstd frame and restores them as a list,
 * using the same layout as the deflate codec: an int length, then the bytes. compress writes every
 * non-null array and closes the stream to finish the frame. decompress reads records until readInt
 * yields a negative value and enforces a per-record size limit. The level is the only instance
 * state; streams are opened and closed within each call.
 */
package com.alibaba.timetunnel.compress;

import com.alibaba.timetunnel.utils.IOUtils;
import com.github.luben.zstd.ZstdInputStream;
import com.github.luben.zstd.ZstdOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Zstd {@link CompressionCodec} implementation
 *
 */
public final class ZstdCompressionCodec implements CompressionCodec {

  /**
   * Bounds and default for the clamp in the constructor: any level outside [1, 22] moves to the
   * nearer end, so 0 becomes 1 and 30 becomes 22.
   */
  private static final int BEST_SPEED = 1;
  private static final int DEFAULT_LEVEL = 3;
  private static final int BEST_COMPRESSION = 22;

  private final int compressLevel;

  /**
   * Create a ZstdCompressionCodec instance with default compression level (3)
   *
   */
  public ZstdCompressionCodec() {
    this(DEFAULT_LEVEL);
  }

  /**
   * Create a ZstdCompressionCodec instance
   *
   * @param level Compression level, available levels are [1, 22]
   */
  public ZstdCompressionCodec(int level) {
    this.compressLevel = Math.max(Math.min(level, BEST_COMPRESSION), BEST_SPEED);
  }

  @Override
  public int getCompressLevel() {
    return this.compressLevel;
  }

  /**
   * Both subclasses have an empty finalize, so collection does nothing for these streams; their
   * native resources are released only by the close() calls each method makes itself.
   */
  private static class CompressorWithoutFinalize extends ZstdOutputStream {
    private CompressorWithoutFinalize(OutputStream outputStream, int level) throws IOException {
      super(outputStream, level);
    }

    @Override
    protected void finalize() {
    }
  }

  private static class DeCompressorWithoutFinalize extends ZstdInputStream {
    private DeCompressorWithoutFinalize(InputStream inputStream) throws IOException {
      super(inputStream);
    }

    @Override
    protected void finalize() {
    }
  }

  @Override
  public String getName() {
    return CodecLoader.CompressNameEnum.ZSTD.getName();
  }

  @Override
  public byte[] compress(Iterator<byte[]> memoryArrays) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZstdOutputStream compressor = new CompressorWithoutFinalize(bytes, this.compressLevel);
    // Adds a content checksum to the frame, so corrupted data can be detected when it is read
    // back.
    compressor.setChecksum(true);

    while (memoryArrays.hasNext()) {
      byte[] byteArr = memoryArrays.next();
      if (byteArr != null) {
        IOUtils.writeInt(compressor, byteArr.length);
        compressor.write(byteArr);
      }
    }

    // Closing ends the frame; reading the buffer before this would give an incomplete frame.
    compressor.close();
    bytes.close();
    return bytes.toByteArray();
  }

  @Override
  public Iterator<byte[]> decompress(byte[] buffer) throws TTCompressException {
    return decompress(buffer, Integer.MAX_VALUE);
  }

  @Override
  public Iterator<byte[]> decompress(byte[] buffer, int maxSize) throws TTCompressException {
    // Starts as null because the constructor itself may throw; the finally block closes the stream
    // only if it was created.
    ZstdInputStream deCompressor = null;
    try {
      deCompressor = new DeCompressorWithoutFinalize(new ByteArrayInputStream(buffer));
      List<byte[]> bytes = new ArrayList<>();
      int expectedSize = IOUtils.readInt(deCompressor);
      while (expectedSize >= 0) {
        if (expectedSize > maxSize) {
          System.out.println("debug compress size bigger than maxSize(" + maxSize + ";");
          throw new TTCompressException("compress size bigger than maxSize(" + maxSize + ";");
        }

        byte[] data = new byte[expectedSize];
        IOUtils.readFully(deCompressor, data);
        bytes.add(data);
        expectedSize = IOUtils.readInt(deCompressor);
      }
      return bytes.iterator();
    } catch (Exception ex) {
      throw new TTCompressException("Error occurs during decompression", ex);
    } catch (InternalError ex) {
      throw new TTCompressException("Error occurs during decompression", ex);
    } finally {
      try {
        if (deCompressor != null) {
          deCompressor.close();
        }
      } catch (IOException ignore) {
      }
    }
  }
}
