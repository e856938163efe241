package com.alibaba.ververica.connectors.common.sts;

import org.apache.flink.configuration.Configuration;

/**
 * Stand-in for connector-common's client provider. With an access id and key it builds a normal
 * client; otherwise it builds a client from temporary (STS) credentials. The sign-in service that
 * hands those out is not rebuilt: they are read from the properties under the keys below (case
 * ignored, as the factories lower-case table options).
 */
public abstract class AbstractClientProvider<T> {

    public static final String STS_ACCESS_ID = "stsAccessId";
    public static final String STS_ACCESS_KEY = "stsAccessKey";
    public static final String STS_SECURITY_TOKEN = "stsSecurityToken";

    private final String accessId;
    private final String accessKey;
    private final Configuration properties;
    private T client;

    public AbstractClientProvider(String accessId, String accessKey, Configuration properties) {
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.properties = properties;
    }

    /** The client, built on first use and then kept. */
    public synchronized T getClient() {
        if (client == null) {
            if (!isBlank(accessId) && !isBlank(accessKey)) {
                client = produceNormalClient(accessId, accessKey);
            } else {
                String id = property(STS_ACCESS_ID);
                String key = property(STS_ACCESS_KEY);
                String token = property(STS_SECURITY_TOKEN);
                if (isBlank(id) || isBlank(key) || isBlank(token)) {
                    throw new IllegalArgumentException("No accessId/accessKey given and no temporary credentials in '"
                            + STS_ACCESS_ID + "', '" + STS_ACCESS_KEY + "', '" + STS_SECURITY_TOKEN + "'");
                }
                client = produceStsClient(id, key, token);
            }
        }
        return client;
    }

    /** Closes the client if one was built; the next getClient builds a new one. */
    public synchronized void close() {
        if (client != null) {
            closeClient();
            client = null;
        }
    }

    protected abstract T produceNormalClient(String accessId, String accessKey);

    protected abstract T produceStsClient(String accessId, String accessKey, String securityToken);

    protected abstract void closeClient();

    private String property(String name) {
        if (properties != null) {
            for (String key : properties.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    return properties.getString(key, null);
                }
            }
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
