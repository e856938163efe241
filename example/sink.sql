-- Writes two rows into flink_project.tuple_topic of the DataHub stand-in on 127.0.0.1:18080.
-- c_ts goes into a TIMESTAMP field (epoch millis); c_ts_str and c_date_str are formatted in timeZone.
CREATE TABLE datahub_sink (
    c_int INT,
    c_bigint BIGINT,
    c_double DOUBLE,
    c_decimal DECIMAL(10, 2),
    c_bool BOOLEAN,
    c_string STRING,
    c_ts TIMESTAMP(3),
    c_ts_str TIMESTAMP(3),
    c_date_str DATE
) WITH (
    'connector' = 'datahub',
    'endpoint' = 'http://127.0.0.1:18080',
    'project' = 'flink_project',
    'topic' = 'tuple_topic',
    'accessId' = 'example_id',
    'accessKey' = 'example_key',
    'timeZone' = 'Asia/Shanghai'
);

INSERT INTO datahub_sink VALUES
    (1, 10000000000, 1.5, 12.34, TRUE, 'hello', TIMESTAMP '2024-01-02 03:04:05.678',
        TIMESTAMP '2024-01-02 03:04:05.678', DATE '2024-01-02'),
    (2, -7, -0.25, 0.01, FALSE, 'datahub', TIMESTAMP '1970-01-01 00:00:01.000',
        TIMESTAMP '2023-12-31 23:59:59.000', DATE '2023-12-31');
