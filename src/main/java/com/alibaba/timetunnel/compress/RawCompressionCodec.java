package com.alibaba.timetunnel.compress;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

/**
 * The {@link CompressionCodec} implementation which does no compression
 *
 */
public final class RawCompressionCodec implements CompressionCodec {

  private static final RawCompressionCodec INSTANCE = new RawCompressionCodec();

  /**
   * Get the singleton instance of RawCompressionCodec.
   *
   * @return RawCompressionCodec instance
   */
  public static RawCompressionCodec getInstance() {
    return INSTANCE;
  }

  @Override
  public int getCompressLevel() {
    return 0;
  }

  @Override
  public String getName() {
    return CodecLoader.CompressNameEnum.NONE.getName();
  }

  @Override
  public byte[] compress(Iterator<byte[]> memoryArrays) throws IOException {
    // RawCompressionCodec do not do compression, so here only simply return the first byte array
    return memoryArrays.next();
  }

  @Override
  public Iterator<byte[]> decompress(byte[] buffer) throws TTCompressException {
    return Collections.singletonList(buffer).iterator();
  }

  @Override
  public Iterator<byte[]> decompress(byte[] buffer, int maxSize) throws TTCompressException {
    return Collections.singletonList(buffer).iterator();
  }
}
