-- Reads back the rows of sink.sql from flink_project.tuple_topic of the DataHub stand-in on 127.0.0.1:18080,
-- with the metadata columns; bounded by ${endTime} ('yyyy-MM-dd HH:mm:ss', a time after the sink run), so it ends by itself.
CREATE TABLE datahub_source (
    c_int INT,
    c_bigint BIGINT,
    c_double DOUBLE,
    c_decimal DECIMAL(10, 2),
    c_bool BOOLEAN,
    c_string STRING,
    c_ts TIMESTAMP(3),
    c_ts_str STRING,
    c_date_str STRING,
    shard_id STRING METADATA FROM 'shard-id',
    sys_time TIMESTAMP_LTZ(3) METADATA FROM 'system-time',
    ts BIGINT METADATA FROM 'timestamp',
    seq BIGINT METADATA FROM 'sequence'
) WITH (
    'connector' = 'datahub',
    'endpoint' = 'http://127.0.0.1:18080',
    'project' = 'flink_project',
    'topic' = 'tuple_topic',
    'subId' = 'sub_1',
    'accessId' = 'example_id',
    'accessKey' = 'example_key',
    'startTime' = '2024-01-01 00:00:00',
    'endTime' = '${endTime}'
);

SELECT * FROM datahub_source;
