/*
 * Builds a GetConsumerPlanResult from a response JSON object by reading it as a tree and copying
 * the integer fields ConsumerCount, PlanVersion and VersionId. It then parses TotalPlan, which
 * holds a JSON document as a string, into a ConsumerPlan using a second mapper. Any field that is
 * absent or of the wrong JSON type is skipped, so the result keeps its int defaults of zero and a
 * null plan.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.serializer;

import java.io.IOException;

import shaded.datahub.com.aliyun.datahub.innerclient.model.ConsumerPlan;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetConsumerPlanResult;
import shaded.datahub.com.fasterxml.jackson.core.JsonParser;
import shaded.datahub.com.fasterxml.jackson.core.JsonProcessingException;
import shaded.datahub.com.fasterxml.jackson.databind.DeserializationContext;
import shaded.datahub.com.fasterxml.jackson.databind.JsonDeserializer;
import shaded.datahub.com.fasterxml.jackson.databind.JsonNode;
import shaded.datahub.com.fasterxml.jackson.databind.ObjectMapper;

public class GetConsumerPlanResultDeserializer extends JsonDeserializer<GetConsumerPlanResult> {

    /**
     * Shared by every call and used only for the nested TotalPlan text, which is parsed as its own
     * document rather than through the caller's parser.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    @Override
    public GetConsumerPlanResult deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
        throws IOException, JsonProcessingException {
        GetConsumerPlanResult result = new GetConsumerPlanResult();

        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        JsonNode jsonNode = node.get("ConsumerCount");

        // isInt is false for strings such as "3", for decimals and for numbers too large for an
        // int, so those inputs leave the field at 0 instead of failing.
        if (jsonNode != null && jsonNode.isInt()) {
            result.setConsumerCount(jsonNode.asInt());
        }

        jsonNode = node.get("PlanVersion");
        if (jsonNode != null && jsonNode.isInt()) {
            result.setPlanVersion(jsonNode.asInt());
        }

        jsonNode = node.get("VersionId");
        if (jsonNode != null && jsonNode.isInt()) {
            result.setVersionId(jsonNode.asInt());
        }

        // TotalPlan arrives as a JSON string holding the serialized plan
        jsonNode = node.get("TotalPlan");
        if (jsonNode != null && jsonNode.isTextual()) {
            String totalPlanText = jsonNode.asText();
            // An empty string leaves totalPlan null instead of being passed to readValue.
            // Malformed plan text throws out of deserialize, because JsonProcessingException is an
            // IOException.
            if (!totalPlanText.isEmpty()) {
                result.setTotalPlan(mapper.readValue(totalPlanText, ConsumerPlan.class));
            }
        }

        return result;
    }
}
