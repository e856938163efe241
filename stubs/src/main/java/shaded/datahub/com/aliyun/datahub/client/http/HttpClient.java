package shaded.datahub.com.aliyun.datahub.client.http;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import net.jpountz.lz4.LZ4Factory;
import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;

/**
 * Stand-in for the DataHub SDK: the shared connection pool and the body compression. Request
 * bodies go out compressed, with "Content-Encoding" and the raw size header.
 */
public class HttpClient {
    public static final String RAW_SIZE = "x-datahub-content-raw-size";
    private static ConnectionPool pool;

    /** Releases the pooled connections shared by all clients. */
    public static synchronized void close() {
        if (pool != null) {
            pool.evictAll();
            pool = null;
        }
    }

    public static synchronized OkHttpClient create(HttpConfig config) {
        pool = pool == null ? new ConnectionPool() : pool;
        OkHttpClient.Builder b = new OkHttpClient.Builder().connectionPool(pool)
                .connectTimeout(config.getConnTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
        if (config.isEnableH2C()) {
            b.protocols(Collections.singletonList(Protocol.H2_PRIOR_KNOWLEDGE));
        }
        if (config.getProxyUri() != null) {
            URI uri = URI.create(config.getProxyUri());
            b.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(uri.getHost(), uri.getPort())));
            String cred = Credentials.basic(String.valueOf(config.getProxyUsername()), String.valueOf(config.getProxyPassword()));
            b.proxyAuthenticator((route, resp) -> resp.request().newBuilder().header("Proxy-Authorization", cred).build());
        }
        CompressType type = config.getCompressType() == null ? CompressType.NONE : config.getCompressType();
        return b.addInterceptor(chain -> {
            Request req = chain.request();
            if (type != CompressType.NONE && req.body() != null && req.body().contentLength() != 0) {
                Buffer buf = new Buffer();
                req.body().writeTo(buf);
                byte[] raw = buf.readByteArray();
                req = req.newBuilder().header("Content-Encoding", type.name().toLowerCase())
                        .header(RAW_SIZE, String.valueOf(raw.length))
                        .method(req.method(), RequestBody.create(req.body().contentType(), compress(type, raw))).build();
            }
            Response resp = chain.proceed(req);
            if (config.isDebugRequest()) {
                LoggerFactory.getLogger(HttpClient.class).info("{} {} -> {}", req.method(), req.url(), resp.code());
            }
            return resp;
        }).build();
    }

    public static byte[] compress(CompressType type, byte[] raw) {
        if (type == CompressType.LZ4) {
            return LZ4Factory.safeInstance().fastCompressor().compress(raw);
        } else if (type == CompressType.DEFLATE) {
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) {
                out.write(buf, 0, d.deflate(buf));
            }
            d.end();
            return out.toByteArray();
        }
        return raw;
    }
}
