/*
 * Builds, orders and prints TT row keys. genRowKeyStr reads the shard id as the pid and always
 * stamps NEW_BROKER_BID, and next() raises only the serial. compareTo orders by pid, then time,
 * then serial and ignores bid, so keys that differ only by broker compare as equal.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.compatible;

/**
 * TT row key: shard pid, time in seconds, serial and broker bid; text form "pid time serial bid".
 */
public class RowKey implements Comparable<RowKey> {
    public static final String ROW_KEY_SPLIT_M = " ";
    public static final short NEW_BROKER_BID = 300;

    private final short pid;
    private final long time;
    private final int serial;
    private final short bid;

    public RowKey(short pid, long time, int serial, short bid) {
        this.pid = pid;
        this.time = time;
        this.serial = serial;
        this.bid = bid;
    }

    public static RowKey genRowKey(short pid, long time, int serial) {
        return new RowKey(pid, time, serial, NEW_BROKER_BID);
    }

    public static String genRowKeyStr(String shardId, long time, int serial) {
        // Short.parseShort throws NumberFormatException for a non-numeric shard id or one above
        // 32767; e.g. "3" with time 1700 and serial 5 gives "3 1700 5 300".
        return genRowKey(Short.parseShort(shardId), time, serial).toString();
    }

    /**
     * The smallest row key after this one.
     */
    public RowKey next() {
        return new RowKey(pid, time, serial + 1, bid);
    }

    public short getPid() {
        return pid;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int compareTo(RowKey o) {
        int c = Short.compare(pid, o.pid);
        if (c == 0) {
            c = Long.compare(time, o.time);
        }
        return c != 0 ? c : Integer.compare(serial, o.serial);
    }

    @Override
    public String toString() {
        return pid + ROW_KEY_SPLIT_M + time + ROW_KEY_SPLIT_M + serial + ROW_KEY_SPLIT_M + bid;
    }
}
