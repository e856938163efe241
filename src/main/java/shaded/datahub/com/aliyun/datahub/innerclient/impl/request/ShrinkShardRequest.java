/*
 * Request with action "shrink" carrying a shard count and a shrink mode.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class ShrinkShardRequest extends BaseRequest {

    /**
     * Two constants, DEC and TO; by default Jackson writes the chosen one by its name under
     * "ShrinkMode", and the field is null until set.
     */
    public enum ShrinkMode {
        DEC,
        TO,
    }

    /**
     * The Java field is shardCount but its JSON key is "ShardNumber"; it is 0 until set.
     */
    @JsonProperty("ShardNumber")
    private int shardCount;

    @JsonProperty("ShrinkMode")
    private ShrinkMode shrinkMode;

    public ShrinkShardRequest() {
        setAction("shrink");
    }

    public int getShardCount() {
        return shardCount;
    }

    public ShrinkShardRequest setShardCount(int shardCount) {
        this.shardCount = shardCount;
        return this;
    }

    public ShrinkMode getShrinkMode() {
        return shrinkMode;
    }

    public ShrinkShardRequest setShrinkMode(ShrinkMode shrinkMode) {
        this.shrinkMode = shrinkMode;
        return this;
    }

}
