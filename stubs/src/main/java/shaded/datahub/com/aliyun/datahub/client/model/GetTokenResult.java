package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: an access token for the data path and its expiry time (ms). */
public class GetTokenResult extends BaseResult {
    @JsonProperty("Token") private String token;
    @JsonProperty("ExpireTime") private long expireTime;

    public String getToken() { return token; }
    public long getExpireTime() { return expireTime; }
}
