/*
 * Metric kinds for topic queries. Each kind carries the title used both in a request's
 * comma-joined MetricType string and as the key in a MetricRecord's data.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

public enum MetricType {
    READ_BYTES("ReadBytes"),
    READ_LATENCY("ReadLatency"),
    READ_QPS("ReadQPS"),
    READ_RPS("ReadRPS"),
    WRITE_BYTES("WriteBytes"),
    WRITE_LATENCY("WriteLatency"),
    WRITE_QPS("WriteQPS"),
    WRITE_RPS("WriteRPS");

    private String title;

    MetricType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
