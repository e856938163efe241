/*
 * Mutable holder for TT data codec settings: compression type and threshold, checksum switch and
 * threshold, and codec concurrency. Each internal consumer and producer config creates one and
 * exposes it by reference, so setter changes reach any later reader. No setter checks its
 * argument.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;

public class TTDataConifig {
    /**
     * DEFLATE by default; this is separate from the HTTP-level compression, which both internal
     * configs set to NONE.
     */
    private CompressType compressType = CompressType.DEFLATE;
    private boolean enableChecksum = true;
    /**
     * Defaults to 100 for compression and 0 for checksum.
     */
    private int compressThreshold = 100;
    private int checksumThreshold = 0;
    /**
     * One codec worker by default; zero or negative values are stored as given.
     */
    private int codecConcurrentNum = 1;


    public CompressType getCompressType() {
        return compressType;
    }

    public void setCompressType(CompressType compressType) {
        this.compressType = compressType;
    }

    public boolean isEnableChecksum() {
        return enableChecksum;
    }

    public void setEnableChecksum(boolean enableChecksum) {
        this.enableChecksum = enableChecksum;
    }

    public int getCompressThreshold() {
        return compressThreshold;
    }

    public void setCompressThreshold(int compressThreshold) {
        this.compressThreshold = compressThreshold;
    }

    public int getChecksumThreshold() {
        return checksumThreshold;
    }

    public void setChecksumThreshold(int checksumThreshold) {
        this.checksumThreshold = checksumThreshold;
    }

    public int getCodecConcurrentNum() {
        return codecConcurrentNum;
    }

    public void setCodecConcurrentNum(int codecConcurrentNum) {
        this.codecConcurrentNum = codecConcurrentNum;
    }
}
