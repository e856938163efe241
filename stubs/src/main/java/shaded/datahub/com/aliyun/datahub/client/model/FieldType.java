package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: tuple field types. */
public enum FieldType {
    TINYINT, SMALLINT, INTEGER, BIGINT, FLOAT, DOUBLE, DECIMAL, BOOLEAN, STRING, TIMESTAMP
}
