package shaded.datahub.com.aliyun.datahub.innerclient.model;

/**
 * Constant names are the wire text. DEFAULT lets the server pick its one-minute interval.
 */
public enum TimeGranularity {
    DEFAULT,
    MINUTE,
    HOUR,
    DAY
}
