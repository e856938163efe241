package datahub.stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.jpountz.lz4.LZ4Factory;

import shaded.datahub.com.aliyun.datahub.client.http.HttpClient;
import shaded.datahub.com.aliyun.datahub.client.model.CompressType;

/**
 * Stand-in DataHub server on a loopback port: JSON over HTTP, state from a seed file. Requests are
 * dispatched by method, path pattern and the body's "Action"; request bodies compressed with deflate
 * or lz4 (Content-Encoding) are understood.
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "datahub-stub");
        t.setDaemon(true);
        return t;
    });
    private final StubState state;
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong requests = new AtomicLong();

    /** Computes the answer of a request; the returned object is written as JSON. */
    public interface Handler {
        Object handle(Ctx ctx) throws Exception;
    }

    /** One request: named path groups, query, headers, JSON body and the state. */
    public static final class Ctx {
        public final Map<String, String> query;
        public final Headers headers;
        public final JsonNode body;
        public final StubState state;
        private final Matcher matcher;

        Ctx(Matcher matcher, Map<String, String> query, Headers headers, JsonNode body, StubState state) {
            this.matcher = matcher;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.state = state;
        }

        public String path(String group) {
            return matcher.group(group);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final String action;
        final Handler handler;

        Route(String method, Pattern pattern, String action, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.action = action;
            this.handler = handler;
        }
    }

    private StubServer(int port, StubState state) throws IOException {
        this.state = state;
        // Headers and body go out in separate writes; without this each answer waits on delayed ACKs.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        state.address = "127.0.0.1:" + getPort();
    }

    public static StubServer start(int port, String seedResource) {
        try {
            StubServer s = new StubServer(port, StubState.load(seedResource));
            DataRoutes.register(s);
            InnerAdminRoutes.register(s);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the DataHub stand-in: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? args[1] : "datahub-seed.json");
        System.out.println("DataHub stand-in listening on " + s.getEndpoint());
    }

    /** Adds a route (before start); routes with an action are tried before those without. */
    public void route(String method, String pathRegex, String actionOrNull, Handler h) {
        Route r = new Route(method.toUpperCase(Locale.ROOT), Pattern.compile(pathRegex), actionOrNull, h);
        if (actionOrNull != null) {
            int i = 0;
            while (i < routes.size() && routes.get(i).action != null) {
                i++;
            }
            routes.add(i, r);
        } else {
            routes.add(r);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    public StubState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String requestId = String.format("%d%08d", System.currentTimeMillis(), requests.incrementAndGet());
        int status = 200;
        Object answer;
        try {
            answer = dispatch(ex);
        } catch (StubError e) {
            status = e.httpStatus;
            answer = error(e.errorCode, e.getMessage(), requestId);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            status = 400;
            answer = error("InvalidParameter", e.getMessage(), requestId);
        } catch (Exception e) {
            status = 500;
            answer = error("InternalServerError", String.valueOf(e), requestId);
        }
        byte[] out = StubState.MAPPER.writeValueAsBytes(answer == null ? new HashMap<>() : answer);
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "application/json");
        h.set("x-datahub-request-id", requestId);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> error(String code, String message, String requestId) {
        Map<String, Object> m = new HashMap<>();
        m.put("ErrorCode", code);
        m.put("ErrorMessage", message);
        m.put("RequestId", requestId);
        return m;
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (enc != null) {
            raw = decompress(CompressType.valueOf(enc.toUpperCase(Locale.ROOT)), raw,
                    Integer.parseInt(ex.getRequestHeaders().getFirst(HttpClient.RAW_SIZE)));
        }
        JsonNode body = raw.length == 0 ? StubState.MAPPER.createObjectNode() : StubState.MAPPER.readTree(raw);
        String action = body.path("Action").asText(null);
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                String[] p = kv.split("=", 2);
                query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (r.method.equals(ex.getRequestMethod()) && m.matches()
                    && (r.action == null || r.action.equalsIgnoreCase(action))) {
                synchronized (state) {
                    return r.handler.handle(new Ctx(m, query, ex.getRequestHeaders(), body, state));
                }
            }
        }
        throw new StubError(400, "UnsupportedOperation",
                "No operation for " + ex.getRequestMethod() + " /" + path + (action == null ? "" : " action " + action));
    }

    private static byte[] decompress(CompressType type, byte[] data, int rawSize) throws IOException {
        if (type == CompressType.LZ4) {
            return LZ4Factory.safeInstance().fastDecompressor().decompress(data, rawSize);
        } else if (type == CompressType.DEFLATE) {
            Inflater inf = new Inflater();
            inf.setInput(data);
            byte[] raw = new byte[rawSize];
            try {
                for (int n = 0; n < rawSize && !inf.finished(); ) {
                    int k = inf.inflate(raw, n, rawSize - n);
                    if (k == 0 && inf.needsInput()) {
                        throw new IOException("truncated deflate body");
                    }
                    n += k;
                }
            } catch (DataFormatException e) {
                throw new IOException(e);
            } finally {
                inf.end();
            }
            return raw;
        }
        return data;
    }
}
