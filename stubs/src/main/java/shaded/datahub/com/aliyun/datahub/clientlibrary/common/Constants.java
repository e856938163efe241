package shaded.datahub.com.aliyun.datahub.clientlibrary.common;

import java.net.InetAddress;

/** Stand-in for the DataHub client library: shared constants (this host's address). */
public class Constants {
    public static final String IP = localIp();

    private static String localIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
