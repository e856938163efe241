/*
 * Builds the heartbeat record that a producer configured with useTTFormat sends. Each call returns
 * a fresh TTRecordEntry. The entry is tagged as a heartbeat through the message-tag attribute and
 * stamped with the local IP from Constants and the current wall-clock time in milliseconds.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.Constants;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.Constant;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.compatible.TTRecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.producer.HeartbeatGenerator;

public class TTHeartbeatGenerator implements HeartbeatGenerator {
    @Override
    public RecordEntry genHeartbeat() {
        TTRecordEntry heartbeatMessage = new TTRecordEntry("".getBytes());
        heartbeatMessage.addAttribute(Constant.TT_MESSAGE_TAG, Constant.P_HEARTBEAT);
        heartbeatMessage.setIP(Constants.IP);
        heartbeatMessage.setFilectimeInMillis(System.currentTimeMillis());
        return heartbeatMessage;
    }
}
