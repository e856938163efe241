/*
 * Request with action "GetRouter" that carries a list of topic names, written by Jackson under the
 * JSON key "Topics".
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetTopicRouterRequest extends BaseRequest {

    @JsonProperty("Topics")
    private List<String> topicNames;

    public GetTopicRouterRequest() {
        setAction("GetRouter");
    }

    public List<String> getTopicNames() {
        return topicNames;
    }

    /**
     * Keeps the given list itself, not a copy, and returns this for chaining.
     */
    public GetTopicRouterRequest setTopicNames(List<String> topicNames) {
        this.topicNames = topicNames;
        return this;
    }
}
