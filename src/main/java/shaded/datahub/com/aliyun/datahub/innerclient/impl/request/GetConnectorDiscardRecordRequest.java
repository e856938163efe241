/*
 * Request that sets the action "discardrecord" and carries a shard id, a limit and a timestamp,
 * which Jackson writes as "ShardId", "Limit" and "Timestamp"; each setter returns this so the
 * calls chain.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetConnectorDiscardRecordRequest extends BaseRequest {

    @JsonProperty("ShardId")
    private String shardId;
    /**
     * Limit and timestamp both start at -1 rather than Java's default 0, so a request built
     * without their setters carries -1 for each, while the shard id stays null.
     */
    @JsonProperty("Limit")
    private int limit = -1;
    @JsonProperty("Timestamp")
    private long timestamp = -1;

    public String getShardId() {
        return shardId;
    }

    public GetConnectorDiscardRecordRequest() {
        setAction("discardrecord");
    }

    public GetConnectorDiscardRecordRequest setShardId(String shardId) {
        this.shardId = shardId;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public GetConnectorDiscardRecordRequest setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public GetConnectorDiscardRecordRequest setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

}
