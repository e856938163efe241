/*
 * Names the record attribute keys and fixed values shared across the tt code, and resolves the
 * local host name once, when the class loads.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Constant {
    public static final String TT_ACCESS_ID = "00000000";
    public static final String DECOMPRESS_KEY = "compress1";

    public static final String SOURCE_TYPE = "__srctype__";
    public static final String TT_SOURCE_TYPE = "tt";
    public static final String ROW_TIMESTAMP = "timestamp";
    public static final String HOSTNAME = "hostname";
    
    public static final String ROW_KEY = "__rowkey__";
    public static final String DECOMPRESS_BEFORE_USING = "__decompress_before_using__";
    public static final String  TT_TOPIC_KEY = "topic";
    public static final String TT_PAYLOAD_CHECKSUM = "__TT_R_PL_CHKS";
    public static final String TT_MESSAGE_TAG = "__subtopic__";
    public static final String P_HEARTBEAT = "heartbeat";

    /**
     * Keeps its preset value if the local host name cannot be resolved. It is non-final so the
     * static block can overwrite it.
     */
    public static String HOSTNAME_VALUE = "UNKNWON";

    static {
        try {
            HOSTNAME_VALUE = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ignored) {
        }
    }
}
