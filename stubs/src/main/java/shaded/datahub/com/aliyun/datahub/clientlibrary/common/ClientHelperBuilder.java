package shaded.datahub.com.aliyun.datahub.clientlibrary.common;

import org.apache.commons.lang3.StringUtils;

import shaded.datahub.com.aliyun.datahub.client.exception.InvalidParameterException;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.BaseConfig;

/** Stand-in for the DataHub client library: builds the ClientHelper of a project/topic/subscription. */
public class ClientHelperBuilder {
    protected final BaseConfig config;
    protected String project;
    protected String topic;
    protected String subId;

    public ClientHelperBuilder(BaseConfig config) {
        this.config = config;
    }

    public ClientHelperBuilder setProject(String project) {
        this.project = project;
        return this;
    }

    public ClientHelperBuilder setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public ClientHelperBuilder setSubId(String subId) {
        this.subId = subId;
        return this;
    }

    public ClientHelper build() {
        if (StringUtils.isEmpty(project) || StringUtils.isEmpty(topic)) {
            throw new InvalidParameterException("project or topic name is empty");
        }
        return new ClientHelperImpl(project, topic, subId, config);
    }
}
