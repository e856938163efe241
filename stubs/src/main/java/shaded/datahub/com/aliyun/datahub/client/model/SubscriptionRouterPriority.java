package shaded.datahub.com.aliyun.datahub.client.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: the preferred routing of a subscription's reads. */
public class SubscriptionRouterPriority {
    @JsonProperty("PreferredAddresses") private List<String> preferredAddresses;

    public SubscriptionRouterPriority setPreferredAddresses(List<String> preferredAddresses) { this.preferredAddresses = preferredAddresses; return this; }
}
