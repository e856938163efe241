/*
 * Aggregation modes for topic metric queries, written and parsed by constant name.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

public enum AggType {
    AVG,
    SUM
}
