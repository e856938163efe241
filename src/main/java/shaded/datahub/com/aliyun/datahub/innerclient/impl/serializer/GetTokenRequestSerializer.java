/*
 * Writes a GetTokenRequest as a JSON object holding its Action and, only when the duration is zero
 * or more, its Duration.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.serializer;

import java.io.IOException;

import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetTokenRequest;
import shaded.datahub.com.fasterxml.jackson.core.JsonGenerator;
import shaded.datahub.com.fasterxml.jackson.core.JsonProcessingException;
import shaded.datahub.com.fasterxml.jackson.databind.JsonSerializer;
import shaded.datahub.com.fasterxml.jackson.databind.SerializerProvider;

public class GetTokenRequestSerializer extends JsonSerializer<GetTokenRequest> {

    @Override
    public void serialize(GetTokenRequest getTokenRequest, JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField("Action", getTokenRequest.getAction());

        // A negative duration counts as unset and is left out. For example, -1 yields an object
        // with Action alone, while 0 is still written as "Duration":0.
        if (getTokenRequest.getDuration() >= 0) {
            jsonGenerator.writeNumberField("Duration", getTokenRequest.getDuration());
        }

        jsonGenerator.writeEndObject();
    }
}
