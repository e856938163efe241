package shaded.datahub.com.aliyun.datahub.client.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

/**
 * Stand-in for the DataHub SDK: access id and key, optionally an STS security token. Signs method
 * and path with HMAC-SHA1 of the key.
 */
public class AliyunAccount implements Account {
    private final String accessId;
    private final String accessKey;
    private final String securityToken;

    public AliyunAccount(String accessId, String accessKey) {
        this(accessId, accessKey, null);
    }

    public AliyunAccount(String accessId, String accessKey, String securityToken) {
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.securityToken = securityToken;
    }

    @Override
    public void addAuthHeaders(Request.Builder reqBuilder) {
        if (securityToken != null) {
            reqBuilder.addHeader("x-datahub-security-token", securityToken);
        }
        if (accessId == null || accessId.isEmpty()) {
            return;
        }
        Request req = reqBuilder.build();
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(accessKey).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // Only the method and encoded path are signed here, whereas DataHub's REST signature
            // also covers the content type, the date and the x-datahub headers.
            byte[] sig = mac.doFinal((req.method() + "\n" + req.url().encodedPath()).getBytes(StandardCharsets.UTF_8));
            reqBuilder.addHeader("Authorization", "DATAHUB " + accessId + ":" + Base64.getEncoder().encodeToString(sig));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
