/*
 * Field-less request whose constructor only sets the action "ListConnectorCluster" on BaseRequest.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;

public class ListConnectorClusterRequest extends BaseRequest {

    public ListConnectorClusterRequest() {
        setAction("ListConnectorCluster");
    }

}
