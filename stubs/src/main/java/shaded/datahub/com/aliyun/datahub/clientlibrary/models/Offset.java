package shaded.datahub.com.aliyun.datahub.clientlibrary.models;

/**
 * Stand-in for the DataHub client library: where to start reading a shard: a cursor, else a
 * sequence, else a system time (ms); -1 means unset.
 */
public class Offset {
    private String cursor;
    private long sequence = -1;
    private long timestamp = -1;

    public Offset() {
    }

    public Offset(String cursor) {
        this.cursor = cursor;
    }

    public Offset(long sequence, long timestamp) {
        this.sequence = sequence;
        this.timestamp = timestamp;
    }

    public Offset(String cursor, long sequence, long timestamp) {
        this(sequence, timestamp);
        this.cursor = cursor;
    }

    public String getCursor() {
        return cursor;
    }

    public long getSequence() {
        return sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Offset setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /** The offset of the record after this one; only a sequence can be stepped, else this offset is kept. */
    public Offset next() {
        return sequence < 0 ? this : new Offset(sequence + 1, timestamp);
    }
}
