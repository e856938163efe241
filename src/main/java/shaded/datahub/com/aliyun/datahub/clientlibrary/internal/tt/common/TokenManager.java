package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.math.NumberUtils;

import shaded.datahub.com.aliyun.datahub.client.model.GetTokenResult;
import shaded.datahub.com.aliyun.datahub.innerclient.DatahubInnerClient;

/**
 * The P2P access token of one endpoint, project, topic and subscription, shared by the helpers that
 * ask for it and dropped when the last one releases it.
 */
public class TokenManager {
    private static final Map<String, TokenManager> MANAGERS = new HashMap<>();

    private final String key;
    private final String project;
    private final String topic;
    private final String subId;
    private final DatahubInnerClient metaClient;
    private int refCount;
    private String token;
    private long expireTime;

    private TokenManager(String key, String project, String topic, String subId, DatahubInnerClient metaClient) {
        this.key = key;
        this.project = project;
        this.topic = topic;
        this.subId = subId;
        this.metaClient = metaClient;
    }

    public static TokenManager createTokenManager(String endpoint, String project, String topic, String subId,
                                                  DatahubInnerClient metaClient) {
        String key = endpoint + "/" + project + "/" + topic + "/" + subId;
        synchronized (MANAGERS) {
            TokenManager manager = MANAGERS.computeIfAbsent(key, k -> new TokenManager(k, project, topic, subId, metaClient));
            manager.refCount++;
            return manager;
        }
    }

    public static void releaseTokenManager(TokenManager manager) {
        if (manager == null) {
            return;
        }
        synchronized (MANAGERS) {
            if (--manager.refCount == 0) {
                MANAGERS.remove(manager.key);
            }
        }
    }

    public synchronized String getToken() {
        if (token == null || System.currentTimeMillis() >= expireTime) {
            fetchToken();
        }
        return token;
    }

    /**
     * Fetches a new token only if oldToken is still the current one, so callers that saw the same
     * expired token refresh it once.
     */
    public synchronized String refreshToken(String oldToken) {
        if (Objects.equals(oldToken, token)) {
            fetchToken();
        }
        return token;
    }

    /**
     * Keeps a read token for a numeric (TT) subscription id, without one the topic's write token,
     * and the time it expires.
     */
    private void fetchToken() {
        GetTokenResult result = NumberUtils.isDigits(subId)
            ? metaClient.getReadToken(project, topic, null, Long.parseLong(subId))
            : metaClient.getWriteToken(project, topic, -1);
        token = result.getToken();
        expireTime = result.getExpireTime();
    }
}
