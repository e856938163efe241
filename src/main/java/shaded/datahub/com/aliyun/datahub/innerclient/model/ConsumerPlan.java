/*
 * Models a consumer plan as parsed from the TotalPlan text by GetConsumerPlanResultDeserializer.
 * It holds a version, an active shard count, shards grouped as waiting, running, in transfer or
 * over, and a list of BigInteger masks. Running and transfer entries are ShardStatus objects that
 * pair a shard with a consumer and an expiry, waiting entries are ShardInfo, and over shards are
 * plain strings. Short lowercase JSON keys map onto the longer field names.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.math.BigInteger;
import java.util.List;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class ConsumerPlan {
    @JsonProperty("version")
    private int version;

    @JsonProperty("activeShards")
    private int activeShards;

    /**
     * Each list stays null, not empty, when its key is absent from the plan JSON.
     */
    @JsonProperty("waiting")
    private List<ShardInfo> waitingShardInfo;

    @JsonProperty("running")
    private List<ShardStatus> runningShardStatus;

    @JsonProperty("transfer")
    private List<ShardStatus> transferShardStatus;

    @JsonProperty("over")
    private List<String> overShards;

    /**
     * BigInteger lets each mask element hold a JSON integer wider than 64 bits without overflow.
     */
    @JsonProperty("mask")
    private List<BigInteger> mask;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getActiveShards() {
        return activeShards;
    }

    public void setActiveShards(int activeShards) {
        this.activeShards = activeShards;
    }

    public List<ShardInfo> getWaitingShardInfo() {
        return waitingShardInfo;
    }

    public void setWaitingShardInfo(List<ShardInfo> waitingShardInfo) {
        this.waitingShardInfo = waitingShardInfo;
    }

    public List<ShardStatus> getRunningShardStatus() {
        return runningShardStatus;
    }

    public void setRunningShardStatus(List<ShardStatus> runningShardStatus) {
        this.runningShardStatus = runningShardStatus;
    }

    public List<ShardStatus> getTransferShardStatus() {
        return transferShardStatus;
    }

    public void setTransferShardStatus(List<ShardStatus> transferShardStatus) {
        this.transferShardStatus = transferShardStatus;
    }

    public List<String> getOverShards() {
        return overShards;
    }

    public void setOverShards(List<String> overShards) {
        this.overShards = overShards;
    }

    public List<BigInteger> getMask() {
        return mask;
    }

    public void setMask(List<BigInteger> mask) {
        this.mask = mask;
    }
}
