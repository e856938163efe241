/*
 * Each test writes or reads a body with a plain Jackson ObjectMapper and pins the exact JSON or
 * field values it expects. A change to how these request and result classes map to JSON will
 * therefore fail here.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetTokenRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetTopicMetricRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetConsumerPlanResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.MetricType;
import shaded.datahub.com.fasterxml.jackson.databind.JsonNode;
import shaded.datahub.com.fasterxml.jackson.databind.ObjectMapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The first commit's serializers and deserializer of the inner client's bodies. */
class InnerSerializerTest {
    /**
     * One shared mapper with default settings. It registers no modules or features, so the
     * mappings checked here come from the classes being serialized.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void negativeTokenDurationLeavesDurationOut() throws Exception {
        // A duration of -1 drops the Duration key entirely, while an untouched request still
        // writes 0, so 0 is not treated as unset.
        assertEquals("{\"Action\":\"token\"}", MAPPER.writeValueAsString(new GetTokenRequest().setDuration(-1)));
        assertEquals("{\"Action\":\"token\",\"Duration\":0}", MAPPER.writeValueAsString(new GetTokenRequest()));
    }

    @Test
    void metricTypesAreJoinedByTitle() throws Exception {
        // The request is turned into a JsonNode, so each key can be checked on its own without
        // depending on key order in the output text.
        JsonNode json = MAPPER.valueToTree(new GetTopicMetricRequest().setStartTime(1).setEndTime(2)
                .setMetricTypes(Arrays.asList(MetricType.READ_BYTES, MetricType.WRITE_QPS)));
        // The enum list becomes one comma-joined string of titles in list order, e.g. READ_BYTES
        // and WRITE_QPS give "ReadBytes,WriteQPS".
        assertEquals("ReadBytes,WriteQPS", json.get("MetricType").asText());
        // Granularity and aggregation type were never set, so DEFAULT and AVG are the request's
        // defaults.
        assertEquals("DEFAULT", json.get("TimeGranularity").asText());
        assertEquals("AVG", json.get("AggType").asText());
        // An empty metric list leaves the MetricType key out rather than writing an empty string.
        assertFalse(MAPPER.valueToTree(new GetTopicMetricRequest().setMetricTypes(Collections.emptyList()))
                .has("MetricType"));
    }

    @Test
    void totalPlanTextBecomesConsumerPlanAndWrongTypesKeepDefaults() throws Exception {
        // TotalPlan arrives as a string that holds another JSON document, escaped twice here: once
        // for Java and once inside the outer JSON.
        GetConsumerPlanResult result = MAPPER.readValue("{\"ConsumerCount\":2,\"PlanVersion\":\"3\",\"VersionId\":1.5,"
                + "\"TotalPlan\":\"{\\\"version\\\":4,\\\"over\\\":[\\\"1\\\"],\\\"running\\\":[{\\\"consumer\\\":\\\"c\\\","
                + "\\\"info\\\":{\\\"shard\\\":\\\"0\\\"}}]}\"}", GetConsumerPlanResult.class);
        assertEquals(2, result.getConsumerCount());
        // PlanVersion is the text "3" and VersionId is the fraction 1.5, yet both read back as 0.
        // Values of the wrong JSON type are dropped rather than coerced, and the fields keep their
        // defaults.
        assertEquals(0, result.getPlanVersion());
        assertEquals(0, result.getVersionId());
        // The inner text is parsed into a plan object with version 4, over shards ["1"], and one
        // running entry whose info names shard "0".
        assertEquals(4, result.getTotalPlan().getVersion());
        assertEquals(Collections.singletonList("1"), result.getTotalPlan().getOverShards());
        assertEquals("0", result.getTotalPlan().getRunningShardStatus().get(0).getShardInfo().getShardId());
        // When TotalPlan is a JSON object rather than a string, the result holds no plan at all.
        assertNull(MAPPER.readValue("{\"TotalPlan\":{\"version\":4}}", GetConsumerPlanResult.class).getTotalPlan());
    }
}
