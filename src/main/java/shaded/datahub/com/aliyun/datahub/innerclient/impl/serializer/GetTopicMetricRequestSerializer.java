/*
 * Turns a GetTopicMetricRequest into the JSON body for a topic metric query. The body holds the
 * action, the start and end times, and the requested metric types joined into one comma-separated
 * string of their titles. The time granularity and aggregation type are written by enum constant
 * name.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.serializer;

import java.io.IOException;
import java.util.List;

import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetTopicMetricRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.model.MetricType;
import shaded.datahub.com.fasterxml.jackson.core.JsonGenerator;
import shaded.datahub.com.fasterxml.jackson.core.JsonProcessingException;
import shaded.datahub.com.fasterxml.jackson.databind.JsonSerializer;
import shaded.datahub.com.fasterxml.jackson.databind.SerializerProvider;

public class GetTopicMetricRequestSerializer extends JsonSerializer<GetTopicMetricRequest> {
    @Override
    public void serialize(GetTopicMetricRequest getTopicMetricRequest, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField("Action", getTopicMetricRequest.getAction());
        jsonGenerator.writeNumberField("StartTime", getTopicMetricRequest.getStartTime());
        jsonGenerator.writeNumberField("EndTime", getTopicMetricRequest.getEndTime());

        List<MetricType> metricTypes = getTopicMetricRequest.getMetricTypes();
        // A null or empty list leaves MetricType out of the body entirely, rather than sending an
        // empty string.
        if (metricTypes != null && !metricTypes.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Titles, not constant names, are joined, with a comma before every entry after the
            // first. For example, [READ_BYTES, WRITE_QPS] becomes "ReadBytes,WriteQPS".
            for (int i = 0; i < metricTypes.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(metricTypes.get(i).getTitle());
            }
            jsonGenerator.writeStringField("MetricType", sb.toString());
        }

        // Both values must be set, since name() is called on them directly. They are sent as
        // constant names, for example AVG or SUM.
        jsonGenerator.writeStringField("TimeGranularity", getTopicMetricRequest.getTimeGranularity().name());
        jsonGenerator.writeStringField("AggType", getTopicMetricRequest.getAggType().name());
        jsonGenerator.writeEndObject();
    }
}
