package shaded.datahub.com.aliyun.datahub.clientlibrary.exception;

import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.exception.ExpiredAccessTokenException;
import shaded.datahub.com.aliyun.datahub.client.exception.InvalidParameterException;
import shaded.datahub.com.aliyun.datahub.client.exception.NoPermissionException;
import shaded.datahub.com.aliyun.datahub.client.exception.ResourceNotFoundException;
import shaded.datahub.com.aliyun.datahub.client.exception.ShardSealedException;
import shaded.datahub.com.aliyun.datahub.client.exception.SubscriptionOfflineException;
import shaded.datahub.com.aliyun.datahub.client.exception.SubscriptionOffsetResetException;
import shaded.datahub.com.aliyun.datahub.client.exception.SubscriptionSessionInvalidException;

/** Stand-in for the DataHub client library: which errors a retry cannot mend and which are expected on the way. */
public class ExceptionRetryer {
    /** Bad arguments, missing project/topic/subscription, no permission, or a subscription taken away. */
    public static boolean isFatalException(DatahubClientException e) {
        return e instanceof InvalidParameterException || e instanceof ResourceNotFoundException
            || e instanceof NoPermissionException || e instanceof SubscriptionOfflineException
            || e instanceof SubscriptionOffsetResetException || e instanceof SubscriptionSessionInvalidException;
    }

    /** A token that ran out (already refreshed) or a sealed shard (the shards were listed again). */
    public static boolean canSwallow(DatahubClientException e) {
        return e instanceof ExpiredAccessTokenException || e instanceof ShardSealedException;
    }
}
