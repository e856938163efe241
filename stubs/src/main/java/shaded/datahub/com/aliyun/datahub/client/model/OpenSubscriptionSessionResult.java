package shaded.datahub.com.aliyun.datahub.client.model;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: offsets per shard of a newly opened subscription session. */
public class OpenSubscriptionSessionResult extends BaseResult {
    @JsonProperty("Offsets") private Map<String, SubscriptionOffset> offsets;

    public Map<String, SubscriptionOffset> getOffsets() { return offsets; }
}
