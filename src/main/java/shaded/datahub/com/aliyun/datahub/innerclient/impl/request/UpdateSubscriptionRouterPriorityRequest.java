/*
 * Request carrying one SubscriptionRouterPriority, written by Jackson under "RouterPriority"; it
 * defines no constructor, so it sets no action itself.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.aliyun.datahub.client.model.SubscriptionRouterPriority;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateSubscriptionRouterPriorityRequest extends BaseRequest {

    @JsonProperty("RouterPriority")
    private SubscriptionRouterPriority routerPriority;

    public SubscriptionRouterPriority getRouterPriority() {
        return routerPriority;
    }

    /**
     * Returns this so the call can be chained; the value is null until set.
     */
    public UpdateSubscriptionRouterPriorityRequest setRouterPriority(SubscriptionRouterPriority routerPriority) {
        this.routerPriority = routerPriority;
        return this;
    }
}
