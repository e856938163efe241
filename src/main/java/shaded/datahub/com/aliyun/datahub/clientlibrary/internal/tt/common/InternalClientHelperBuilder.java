/*
 * Builds an InternalClientHelper from the builder's project, topic and subscription id. A null or
 * empty project or topic is rejected with InvalidParameterException before anything is created. A
 * null subscription id is allowed here and is checked later by the helper's offset methods.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common;

import org.apache.commons.lang3.StringUtils;

import shaded.datahub.com.aliyun.datahub.client.exception.InvalidParameterException;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelper;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelperBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.BaseConfig;

public class InternalClientHelperBuilder extends ClientHelperBuilder {
    public InternalClientHelperBuilder(BaseConfig config) {
        super(config);
    }

    @Override
    public ClientHelper build() {
        if (StringUtils.isEmpty(project)) {
            throw new InvalidParameterException("project name is empty");
        }
        if (StringUtils.isEmpty(topic)) {
            throw new InvalidParameterException("topic name is empty");
        }
        return new InternalClientHelper(project, topic, subId, config);
    }
}
