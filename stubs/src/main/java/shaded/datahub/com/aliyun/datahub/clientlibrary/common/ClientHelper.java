package shaded.datahub.com.aliyun.datahub.clientlibrary.common;

import shaded.datahub.com.aliyun.datahub.clientlibrary.models.TopicInfo;

/** Stand-in for the DataHub client library: topic info, shards and data client of one topic. */
public interface ClientHelper {
    TopicInfo getTopicInfo();

    ShardManager getShardManager();

    DataClientImpl getDataClient();

    ClientProvider getClientProvider();

    void close();
}
