package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: the sink kinds a connector can have. */
public enum ConnectorType {
    SINK_ODPS, SINK_DATAHUB, SINK_HOLOGRES
}
