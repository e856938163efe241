package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.HashMap;
import java.util.Map;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonAnyGetter;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * Extra sink settings of a connector, written as one flat JSON object of string values.
 */
public class SinkExtraConfig {
    private final Map<String, String> config = new HashMap<>();

    @JsonAnyGetter
    public Map<String, String> getConfig() {
        return config;
    }

    @JsonAnySetter
    public SinkExtraConfig put(String key, String value) {
        config.put(key, value);
        return this;
    }
}
