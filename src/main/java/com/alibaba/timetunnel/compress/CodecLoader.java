/*
 * Maps a compression name to a CompressionCodec. load scans CompressNameEnum for an exact,
 * case-sensitive name match and asks that constant for its codec. Each constant overrides
 * getCodec: deflate and zstd return a new codec on every call, none returns the shared raw
 * instance, and lz4 always throws.
 */
package com.alibaba.timetunnel.compress;

/**
 * Compression codec loader
 */
public class CodecLoader {

    public static CompressionCodec load(String compressName) throws TTCompressNotSupportException {
        // Null or empty names are rejected before the scan, with the same exception type as an
        // unknown name.
        if (compressName == null || compressName.isEmpty()) {
            throw new TTCompressNotFoundException("compress name can't be null or empty");
        }
        for (CompressNameEnum compressNameEnum : CompressNameEnum.values()) {
            // Matching uses equals, so "ZSTD" or " zstd" does not match and falls through to the
            // exception below.
            if (compressNameEnum.getName().equals(compressName)) {
                return compressNameEnum.getCodec();
            }
        }
        throw new TTCompressNotFoundException("not support compress (" + compressName + ")");
    }

    public enum CompressNameEnum {
        DEFLATE("deflate") {
            @Override
            public CompressionCodec getCodec() throws TTCompressNotSupportException {
                return new DeflateCompressionCodec();
            }
        },
        LZ4("lz4") {
            @Override
            public CompressionCodec getCodec() throws TTCompressNotSupportException {
                throw new TTCompressNotSupportException("not support lz4 now");
            }
        },
        ZSTD("zstd") {
            @Override
            public CompressionCodec getCodec() throws TTCompressNotSupportException {
                return new ZstdCompressionCodec();
            }
        },
        NONE("none") {
            @Override
            public CompressionCodec getCodec() throws TTCompressNotSupportException {
                return RawCompressionCodec.getInstance();
            }
        };

        /**
         * The lookup key compared by load; the deflate, zstd and raw codecs also return it from
         * getName.
         */
        private final String name;

        CompressNameEnum(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public abstract CompressionCodec getCodec() throws TTCompressNotSupportException;
    }
}
