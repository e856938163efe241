/*
 * Request with no fields of its own; its constructor only sets the action "DetailDoneTime" on
 * BaseRequest.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;

public class GetConnectorDetailDoneTimeRequest extends BaseRequest {

    public GetConnectorDetailDoneTimeRequest() {
        setAction("DetailDoneTime");
    }

}
