/*
 * Builds a DatahubInnerClient from a required DatahubConfig, an optional HttpConfig and an
 * optional user agent. Callers start from newBuilder, chain the setters and then call build. build
 * rejects a missing DatahubConfig and fills in a default HttpConfig. It forces LZ4 compression
 * when batching is on and no compression is set, then chooses the batch or plain implementation
 * from the config flags.
 */
package shaded.datahub.com.aliyun.datahub.innerclient;

import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.exception.InvalidParameterException;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.DatahubInnerClientBatchImpl;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.DatahubInnerClientImpl;

public class DatahubInnerClientBuilder {

    private String userAgent;
    private DatahubConfig datahubConfig;
    private HttpConfig httpConfig;

    /**
     * Private, so instances come only from newBuilder.
     */
    private DatahubInnerClientBuilder() {
    }

    public static DatahubInnerClientBuilder newBuilder() {
        return new DatahubInnerClientBuilder();
    }

    public DatahubConfig getDatahubConfig() {
        return datahubConfig;
    }

    public DatahubInnerClientBuilder setDatahubConfig(DatahubConfig datahubConfig) {
        this.datahubConfig = datahubConfig;
        return this;
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }

    public DatahubInnerClientBuilder setHttpConfig(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public DatahubInnerClientBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * The fields are read on each call, so one builder can produce several clients, and those
     * clients all share the same HttpConfig object that build adjusts.
     */
    public DatahubInnerClient build() {
        if (datahubConfig == null) {
            throw new InvalidParameterException("DatahubConfig is not set");
        }

        if (httpConfig == null) {
            // The default is stored in the field, so getHttpConfig returns it once build has run.
            httpConfig = new HttpConfig();
        }

        // batch mode needs compression; default to LZ4
        if (datahubConfig.isEnableBatch() && (httpConfig.getCompressType() == null ||
                httpConfig.getCompressType() == CompressType.NONE)) {
            // When the caller supplied an HttpConfig, this changes that same object, so the caller
            // sees LZ4 afterwards.
            httpConfig.setCompressType(CompressType.LZ4);
        }

        // Schema registry selects the batch implementation even with batching off, while the
        // compression default above checks only isEnableBatch; for example, schema registry on,
        // batch off and CompressType.NONE yields a batch client still set to NONE.
        if (datahubConfig.isEnableSchemaRegistry()) {
            return new DatahubInnerClientBatchImpl(
                    datahubConfig.getEndpoint(),
                    datahubConfig.getAccount(),
                    datahubConfig,
                    httpConfig,
                    userAgent);
        } else {
            if (datahubConfig.isEnableBatch()) {
                return new DatahubInnerClientBatchImpl(
                        datahubConfig.getEndpoint(),
                        datahubConfig.getAccount(),
                        datahubConfig,
                        httpConfig,
                        userAgent);
            } else {
                // Reached only when schema registry and batching are both off; userAgent may still
                // be null here, because build never checks it.
                return new DatahubInnerClientImpl(
                        datahubConfig.getEndpoint(),
                        datahubConfig.getAccount(),
                        datahubConfig,
                        httpConfig,
                        userAgent);
            }
        }
    }
}
