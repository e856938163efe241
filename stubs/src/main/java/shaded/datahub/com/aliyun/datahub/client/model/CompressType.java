package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: compression of HTTP bodies on the wire. */
public enum CompressType {
    NONE, DEFLATE, LZ4
}
