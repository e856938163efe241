/*
 * Field-less request whose constructor only sets the action "getconsumerplan" on BaseRequest.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;

public class GetConsumerPlanRequest extends BaseRequest {

    public GetConsumerPlanRequest() {
        setAction("getconsumerplan");
    }
}
