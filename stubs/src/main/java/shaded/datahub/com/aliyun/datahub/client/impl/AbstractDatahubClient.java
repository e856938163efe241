package shaded.datahub.com.aliyun.datahub.client.impl;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.client.auth.Account;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.exception.InvalidParameterException;
import shaded.datahub.com.aliyun.datahub.client.http.HttpClient;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.client.impl.request.GetCursorRequest;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.GetRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.PutRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.impl.schemaregistry.SchemaRegistryClient;
import shaded.datahub.com.aliyun.datahub.client.impl.schemaregistry.SchemaRegistryClientImpl;
import shaded.datahub.com.aliyun.datahub.client.model.*;

/**
 * Stand-in for the DataHub SDK: the REST client (JSON over retrofit/okhttp, requests signed by the
 * account, error codes mapped to the SDK exceptions). Subclasses add retrofit services through
 * {@link #createService} and run their calls with {@link #callWrapper}.
 */
public abstract class AbstractDatahubClient implements DatahubClient {
    /** Header carrying the access token of the data path. */
    public static final String TOKEN_HEADER = "x-datahub-access-token";
    private static final String REQUEST_ID = "x-datahub-request-id";
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final HttpConfig httpConfig;
    private final Retrofit retrofit;
    private final Rest rest;
    private final SchemaRegistryClientImpl schemaRegistry = new SchemaRegistryClientImpl(this);

    interface Rest {
        @GET("{path}")
        Call<JsonNode> get(@Path(value = "path", encoded = true) String path);

        @POST("{path}")
        Call<JsonNode> post(@Path(value = "path", encoded = true) String path, @Body Object body);
    }

    protected AbstractDatahubClient(String endpoint, Account account, DatahubConfig datahubConfig,
                                    HttpConfig httpConfig, String userAgent) {
        if (endpoint == null || endpoint.isEmpty()) {
            throw new InvalidParameterException("endpoint is empty");
        }
        this.httpConfig = httpConfig;
        OkHttpClient http = HttpClient.create(httpConfig).newBuilder().addInterceptor(chain -> {
            Request.Builder rb = chain.request().newBuilder();
            if (userAgent != null) {
                rb.header("User-Agent", userAgent);
            }
            if (account != null) {
                account.addAuthHeaders(rb);
            }
            return chain.proceed(rb.build());
        }).build();
        this.retrofit = new Retrofit.Builder().baseUrl(endpoint.endsWith("/") ? endpoint : endpoint + "/")
                .client(http).addConverterFactory(JacksonConverterFactory.create(MAPPER)).build();
        this.rest = retrofit.create(Rest.class);
    }

    public SchemaRegistryClient getSchemaRegistry() {
        return schemaRegistry;
    }

    protected <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    protected <T> T callWrapper(Call<T> call) {
        return execute(call).body();
    }

    /** Retries I/O failures maxRetryCount times; a non-2xx answer throws the exception of its code. */
    private <T> Response<T> execute(Call<T> call) {
        for (int attempt = 0; ; attempt++) {
            Response<T> resp;
            try {
                resp = (attempt == 0 ? call : call.clone()).execute();
            } catch (IOException e) {
                if (attempt < httpConfig.getMaxRetryCount()) {
                    continue;
                }
                throw new DatahubClientException("request failed: " + e);
            }
            if (resp.isSuccessful()) {
                return resp;
            }
            JsonNode err;
            try {
                err = MAPPER.readTree(resp.errorBody().string());
            } catch (IOException e) {
                err = MAPPER.createObjectNode();
            }
            throw DatahubClientException.of(err.path("ErrorCode").asText("HttpError"),
                    err.path("ErrorMessage").asText(resp.message()), resp.headers().get(REQUEST_ID));
        }
    }

    private <T extends BaseResult> T call(Call<JsonNode> call, Class<T> type) {
        try {
            return MAPPER.treeToValue(execute(call).body(), type);
        } catch (IOException e) {
            throw new DatahubClientException("bad answer: " + e.getMessage());
        }
    }

    private <T extends BaseResult> T post(Class<T> type, Object body, String project, String topic, String... segments) {
        return call(rest.post(path(project, topic, segments), body), type);
    }

    private static String path(String project, String topic, String... segments) {
        return "projects/" + project + "/topics/" + topic + (segments.length == 0 ? "" : "/" + String.join("/", segments));
    }

    private static ObjectNode action(String action, String key, Object value) {
        ObjectNode n = MAPPER.createObjectNode().put("Action", action);
        n.set(key, MAPPER.valueToTree(value));
        return n;
    }

    @Override
    public GetTopicResult getTopic(String project, String topic) {
        return call(rest.get(path(project, topic)), GetTopicResult.class);
    }

    @Override
    public GetTopicSchemaResult getTopicSchema(String project, String topic, int versionId) {
        return post(GetTopicSchemaResult.class, action("getschema", "VersionId", versionId), project, topic);
    }

    @Override
    public ListShardResult listShard(String project, String topic) {
        return call(rest.get(path(project, topic, "shards")), ListShardResult.class);
    }

    @Override
    public GetCursorResult getCursor(String project, String topic, String shardId, CursorType type, long param) {
        return post(GetCursorResult.class, new GetCursorRequest().setType(type).setParameter(param),
                project, topic, "shards", shardId);
    }

    /** Records carry their own schema. */
    @Override
    public GetRecordsResult getRecords(String project, String topic, String shardId, RecordSchema schema,
                                       String cursor, int limit) {
        // The schema argument is ignored in this stub, and the request carries only the cursor and
        // limit; the real SDK client uses the given schema to decode the fields of TUPLE records.
        return post(GetRecordsResult.class, new GetRecordsRequestPB().setCursor(cursor).setLimit(limit),
                project, topic, "shards", shardId);
    }

    @Override
    public PutRecordsByShardResult putRecordsByShard(String project, String topic, String shardId,
                                                     List<RecordEntry> records) {
        return post(PutRecordsByShardResult.class, new PutRecordsRequestPB().setRecords(records),
                project, topic, "shards", shardId);
    }

    @Override
    public OpenSubscriptionSessionResult openSubscriptionSession(String project, String topic, String subId,
                                                                 List<String> shardIds) {
        return post(OpenSubscriptionSessionResult.class, action("open", "ShardIds", shardIds),
                project, topic, "subscriptions", subId, "offsets");
    }

    @Override
    public CommitSubscriptionOffsetResult commitSubscriptionOffset(String project, String topic, String subId,
                                                                   Map<String, SubscriptionOffset> offsets) {
        return post(CommitSubscriptionOffsetResult.class, action("commit", "Offsets", offsets),
                project, topic, "subscriptions", subId, "offsets");
    }
}
