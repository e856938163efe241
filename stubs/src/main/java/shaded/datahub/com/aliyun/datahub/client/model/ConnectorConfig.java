package shaded.datahub.com.aliyun.datahub.client.model;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: settings of a connector's sink as key/value pairs. */
public class ConnectorConfig {
    @JsonProperty("Config") private Map<String, String> config;

    public Map<String, String> getConfig() { return config; }
}
