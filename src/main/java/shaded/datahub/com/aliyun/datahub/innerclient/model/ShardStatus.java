/*
 * Pairs a shard with the id of the consumer holding it and an expiry value, as listed in a
 * ConsumerPlan's running and transfer groups. It is read from the short keys info, consumer and
 * expire.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class ShardStatus {
    @JsonProperty("info")
    private ShardInfo shardInfo;

    @JsonProperty("consumer")
    private String consumerId;

    @JsonProperty("expire")
    private long expireTime;

    public ShardInfo getShardInfo() {
        return shardInfo;
    }

    public void setShardInfo(ShardInfo shardInfo) {
        this.shardInfo = shardInfo;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
