package com.alibaba.ververica.connectors.common.errorcode;

/** Stand-in for connector-common's error catalogue: builds the messages of connector errors. */
public class ConnectorErrors {

    public static final ConnectorErrors INST = new ConnectorErrors();

    public String datahubColumnTypeNoDefiendError(String project, String topic, String column) {
        return String.format("Datahub topic %s.%s field '%s' is not defined in the table.", project, topic, column);
    }

    public String unsupportedDatahubColumnTypeError(String project, String topic, String column, String type) {
        return String.format("Datahub topic %s.%s field '%s' has unsupported type %s.", project, topic, column, type);
    }
}
