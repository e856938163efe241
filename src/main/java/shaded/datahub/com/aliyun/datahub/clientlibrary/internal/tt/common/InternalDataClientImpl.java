/*
 * A data client that, when P2P is enabled, sends cursor, read and write calls to the shard's own
 * address through the helper's per-address clients, passing the current token and, where the call
 * takes them, the subscription id and filter. With P2P off, each call goes to the base
 * DataClientImpl. On an expired token it gets a new token from the helper and still rethrows the
 * exception, so a later call uses the new token.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.exception.ExpiredAccessTokenException;
import shaded.datahub.com.aliyun.datahub.client.model.CursorType;
import shaded.datahub.com.aliyun.datahub.client.model.GetCursorResult;
import shaded.datahub.com.aliyun.datahub.client.model.GetRecordsResult;
import shaded.datahub.com.aliyun.datahub.client.model.PutRecordsByShardResult;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.DataClientImpl;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.TopicInfo;

public class InternalDataClientImpl extends DataClientImpl {
    private InternalClientHelper clientHelper;
    private String subId;
    private String filterStr;
    /**
     * Taken from the helper at construction and replaced whenever a call fails with an expired
     * token; it is null when P2P is off.
     */
    private String token;
    private boolean enableP2P;

    public InternalDataClientImpl(
            InternalClientHelper clientHelper,
            TopicInfo topicInfo,
            String subId,
            String filterStr,
            boolean enableP2P) {
        super(clientHelper.getClientProvider(), topicInfo);
        this.clientHelper = clientHelper;
        this.subId = subId;
        this.filterStr = filterStr;
        this.token = clientHelper.getToken();
        this.enableP2P = enableP2P;
    }

    @Override
    public GetCursorResult getCursor(String shardId, CursorType cursorType, long param) {
        try {
            // The P2P check sits inside the try, so an expired-token error from the base client
            // also replaces the token; with P2P off, getNewToken returns null.
            if (!enableP2P) {
                return super.getCursor(shardId, cursorType, param);
            }
            return clientHelper.getInnerDataClient(shardId).getCursor(
                topicInfo.getProjectName(),
                topicInfo.getTopicName(),
                shardId,
                cursorType,
                param,
                subId,
                token);
        } catch (ExpiredAccessTokenException e) {
            // The exception is rethrown after the swap, so this call still fails and only later
            // calls use the new token.
            this.token = clientHelper.getNewToken(token);
            throw e;
        }
    }

    @Override
    public PutRecordsByShardResult putRecordsByShard(String shardId, List<RecordEntry> records) {
        try {
            if (!enableP2P) {
                return super.putRecordsByShard(shardId, records);
            }
            // Writes send the token but no subscription id or filter.
            return clientHelper.getInnerDataClient(shardId).putRecordsByShard(
                topicInfo.getProjectName(),
                topicInfo.getTopicName(),
                shardId,
                records,
                token);
        } catch (ExpiredAccessTokenException e) {
            this.token = clientHelper.getNewToken(token);
            throw e;
        }
    }

    @Override
    public GetRecordsResult getRecords(String shardId, String cursor, int limit) {
        try {
            if (!enableP2P) {
                return super.getRecords(shardId, cursor, limit);
            }
            // Reads are the only call that sends the filter string, which is empty unless a
            // consumer config supplied one.
            return clientHelper.getInnerDataClient(shardId).getRecords(
                topicInfo.getProjectName(),
                topicInfo.getTopicName(),
                shardId,
                cursor,
                limit,
                subId,
                filterStr,
                token);
        } catch (ExpiredAccessTokenException e) {
            this.token = clientHelper.getNewToken(token);
            throw e;
        }
    }
}
