package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: answer to a connector creation, with the new connector's id. */
public class CreateConnectorResult extends BaseResult {
    @JsonProperty("ConnectorId") private String connectorId;

    public String getConnectorId() { return connectorId; }
}
