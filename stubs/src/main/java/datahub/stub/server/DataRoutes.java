/*
 * Registers HTTP handlers that answer DataHub-style topic, schema, shard, cursor, read, write,
 * token and subscription-offset calls. All handlers work on one shared in-memory StubState.
 * Cursors here are base64url text of "shardId:sequence", so reads decode them rather than look
 * them up. A write checks every record of the batch before any is appended, so one bad record
 * rejects the whole call. Each accepted write is also logged in state.writes with its access id,
 * token and user agent.
 */
package datahub.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import shaded.datahub.com.aliyun.datahub.client.model.CursorType;
import shaded.datahub.com.aliyun.datahub.client.model.Field;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.RecordType;
import shaded.datahub.com.aliyun.datahub.client.model.ShardState;

/**
 * Stand-in DataHub server: topic, shard, cursor, record, token and subscription offset calls.
 * Cursors are base64 of "shardId:sequence"; tokens sent in x-datahub-access-token are checked.
 */
final class DataRoutes {
    private static final String T = "projects/(?<project>[^/]+)/topics/(?<topic>[^/]+)";
    private static final String S = T + "/shards/(?<shard>[^/]+)";
    private static final String SUB = T + "/subscriptions/(?<sub>[^/]+)";

    private DataRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", T, null, c -> topicInfo(c.state.topic(c.path("project"), c.path("topic"))));
        s.route("POST", T, "getschema", c -> {
            StubState.Topic t = c.state.topic(c.path("project"), c.path("topic"));
            int v = c.body.path("VersionId").asInt(-1);
            if (v < 0 || v >= t.schemas.size()) {
                throw new StubError(400, "InvalidParameter", "Schema version " + v + " does not exist");
            }
            return obj().put("VersionId", v).set("RecordSchema", StubState.MAPPER.valueToTree(t.schemas.get(v)));
        });
        s.route("GET", T + "/shards", null, c -> {
            ObjectNode r = obj().put("Protocol", "http");
            ArrayNode shards = r.putArray("Shards");
            for (StubState.Shard sh : c.state.topic(c.path("project"), c.path("topic")).shards) {
                shards.addObject().put("ShardId", sh.id).put("State", sh.state.name())
                        .put("BeginHashKey", sh.beginHashKey).put("EndHashKey", sh.endHashKey)
                        .put("Address", c.state.address);
            }
            return r;
        });
        s.route("POST", S, "cursor", DataRoutes::cursor);
        s.route("POST", S, "sub", DataRoutes::read);
        s.route("POST", S, "subbatch", DataRoutes::read);
        s.route("POST", S, "pub", DataRoutes::write);
        s.route("POST", S, "pubbatch", DataRoutes::write);
        s.route("POST", T, "token", c -> token(c, null));
        s.route("POST", SUB, "token", c -> token(c, c.path("sub")));
        s.route("POST", SUB + "/offsets", "open", c -> offsets(c, true));
        s.route("POST", SUB + "/offsets", "get", c -> offsets(c, false));
        s.route("POST", SUB + "/offsets", "commit", DataRoutes::commit);
        s.route("POST", SUB + "/offsets", "reset", DataRoutes::reset);
    }

    private static ObjectNode obj() {
        return StubState.MAPPER.createObjectNode();
    }

    private static ObjectNode topicInfo(StubState.Topic t) {
        ObjectNode r = obj().put("ProjectName", t.project).put("TopicName", t.name)
                .put("ShardCount", t.shards.stream().filter(x -> x.state == ShardState.ACTIVE).count())
                .put("LifeCycle", t.lifeCycle).put("RecordType", t.type.name()).put("Comment", t.comment)
                .put("CreateTime", t.createTime).put("LastModifyTime", t.lastModifyTime)
                .put("EnableSchemaRegistry", t.enableSchemaRegistry);
        if (t.type == RecordType.TUPLE && !t.schemas.isEmpty()) {
            r.set("RecordSchema", StubState.MAPPER.valueToTree(t.schemas.get(t.schemas.size() - 1)));
        }
        return r;
    }

    private static String encode(String shard, long seq) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString((shard + ":" + seq).getBytes(StandardCharsets.UTF_8));
    }

    /** Checks the token header when present; returns the shard of the path. */
    private static StubState.Shard shard(StubServer.Ctx c) {
        StubState.Topic t = c.state.topic(c.path("project"), c.path("topic"));
        String token = c.headers.getFirst("x-datahub-access-token");
        if (token != null) {
            StubState.Token tk = c.state.tokens.get(token);
            if (tk == null || !tk.project.equals(t.project) || !tk.topic.equals(t.name)) {
                throw new StubError(401, "InvalidAccessToken", "Access token is not valid for " + t.project + "/" + t.name);
            }
            if (tk.expireTime <= System.currentTimeMillis()) {
                throw new StubError(401, "ExpiredAccessToken", "Access token has expired");
            }
        }
        return t.shard(c.path("shard"));
    }

    private static Object cursor(StubServer.Ctx c) {
        StubState.Shard sh = shard(c);
        List<ObjectNode> recs = sh.records;
        CursorType type = CursorType.valueOf(c.body.path("Type").asText("OLDEST"));
        long param = c.body.path("Parameter").asLong(-1);
        long seq;
        switch (type) {
            case LATEST:
                seq = Math.max(recs.size() - 1, 0);
                break;
            case SYSTEM_TIME:
                seq = recs.size();
                for (ObjectNode r : recs) {
                    if (r.get("SystemTime").asLong() >= param) {
                        seq = r.get("Sequence").asLong();
                        break;
                    }
                }
                break;
            case SEQUENCE:
                if (param < 0 || param > recs.size()) {
                    throw new StubError(400, "SeekOutOfRange", "Sequence " + param + " is out of range [0, " + recs.size() + "]");
                }
                seq = param;
                break;
            default:
                seq = 0;
        }
        ObjectNode at = seq < recs.size() ? recs.get((int) seq) : null;
        return obj().put("Cursor", encode(sh.id, seq)).put("Sequence", seq)
                .put("RecordTime", at != null ? at.get("SystemTime").asLong() : type == CursorType.SYSTEM_TIME ? param : -1)
                .put("Serial", at != null ? at.get("Serial").asLong() : 0);
    }

    /** Batch reads ("subbatch") send only "SchemaVersion"; the client resolves it through its schema registry. */
    private static Object read(StubServer.Ctx c) {
        StubState.Shard sh = shard(c);
        StubState.Topic t = c.state.topic(c.path("project"), c.path("topic"));
        String cursor = c.body.path("Cursor").asText("");
        long seq;
        try {
            String[] p = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8).split(":");
            if (!p[0].equals(sh.id)) {
                throw new IllegalArgumentException("cursor of shard " + p[0]);
            }
            seq = Long.parseLong(p[1]);
        } catch (RuntimeException e) {
            throw new StubError(400, "InvalidCursor", "Cursor is not valid: " + cursor);
        }
        if (seq > sh.records.size()) {
            throw new StubError(400, "SeekOutOfRange", "Cursor is beyond the last record");
        }
        if (seq == sh.records.size() && sh.state == ShardState.CLOSED) {
            throw new StubError(400, "InvalidShardOperation", "Shard " + sh.id + " is closed and fully read");
        }
        int limit = Math.min(Math.max(c.body.path("Limit").asInt(1), 1), 1000);
        ObjectNode r = obj();
        ArrayNode out = r.putArray("Records");
        long next = seq;
        for (; next < sh.records.size() && next < seq + limit; next++) {
            ObjectNode rec = sh.records.get((int) next).deepCopy();
            rec.put("Cursor", encode(sh.id, next)).put("NextCursor", encode(sh.id, next + 1));
            if (rec.has("SchemaVersion") && !"subbatch".equals(c.body.path("Action").asText())) {
                rec.set("Schema", StubState.MAPPER.valueToTree(t.schemas.get(rec.get("SchemaVersion").asInt())));
            }
            out.add(rec);
        }
        return r.put("NextCursor", encode(sh.id, next)).put("RecordCount", out.size()).put("StartSeq", seq);
    }

    private static Object write(StubServer.Ctx c) throws Exception {
        StubState.Shard sh = shard(c);
        StubState.Topic t = c.state.topic(c.path("project"), c.path("topic"));
        c.state.checkWritable(t.project, t.name);
        if (sh.state != ShardState.ACTIVE) {
            throw new StubError(400, "InvalidShardOperation", "Shard " + sh.id + " is " + sh.state);
        }
        List<ObjectNode> checked = new ArrayList<>();
        for (JsonNode in : c.body.path("Records")) {
            ObjectNode rec = obj();
            rec.set("Attributes", in.has("Attributes") ? in.get("Attributes") : obj());
            if (t.type == RecordType.BLOB) {
                if (!in.hasNonNull("Data")) {
                    throw new StubError(400, "InvalidParameter", "BLOB topic " + t.name + " takes only blob records");
                }
                rec.set("Data", in.get("Data"));
            } else {
                rec.put("SchemaVersion", schemaVersion(t, in));
                rec.set("Values", in.get("Values"));
            }
            checked.add(rec);
        }
        checked.forEach(sh::append);
        String auth = c.headers.getFirst("Authorization");
        c.state.writes.add(obj().put("Project", t.project).put("Topic", t.name).put("ShardId", sh.id)
                .put("Count", checked.size())
                .put("AccessId", auth == null ? null : auth.replaceFirst("^DATAHUB ", "").replaceFirst(":.*$", ""))
                .put("SecurityToken", c.headers.containsKey("x-datahub-security-token"))
                .put("UserAgent", c.headers.getFirst("User-Agent"))
                .put("Token", c.headers.getFirst("x-datahub-access-token")).put("Time", System.currentTimeMillis()));
        // This stub always answers FailedRecordCount 0, because a bad record has already failed
        // the whole call; the DataHub service's put-records result can instead list single records
        // that failed while the others were written.
        return obj().put("FailedRecordCount", 0);
    }

    /** The version whose schema equals the record's, after checking the values against it. */
    private static int schemaVersion(StubState.Topic t, JsonNode in) throws Exception {
        if (!in.hasNonNull("Schema") || !in.path("Values").isArray()) {
            throw new StubError(400, "InvalidParameter", "TUPLE topic " + t.name + " takes only tuple records");
        }
        List<Field> given = StubState.MAPPER.treeToValue(in.get("Schema"), RecordSchema.class).getFields();
        int v = t.schemas.size() - 1;
        while (v >= 0 && !sameFields(t.schemas.get(v).getFields(), given)) {
            v--;
        }
        if (v < 0) {
            throw new StubError(400, "InvalidParameter", "Record schema is not a schema version of " + t.name);
        }
        List<Field> fields = t.schemas.get(v).getFields();
        JsonNode values = in.get("Values");
        if (values.size() != fields.size()) {
            throw new StubError(400, "InvalidParameter", "Expected " + fields.size() + " values, got " + values.size());
        }
        for (int i = 0; i < fields.size(); i++) {
            if (values.get(i).isNull() && !fields.get(i).isAllowNull()) {
                throw new StubError(400, "InvalidParameter", "Field " + fields.get(i).getName() + " is not nullable");
            }
        }
        return v;
    }

    private static boolean sameFields(List<Field> a, List<Field> b) {
        for (int i = 0; i < a.size() && a.size() == b.size(); i++) {
            if (!a.get(i).getName().equals(b.get(i).getName()) || a.get(i).getType() != b.get(i).getType()) {
                return false;
            }
        }
        return a.size() == b.size();
    }

    private static Object token(StubServer.Ctx c, String subId) {
        StubState.Topic t = c.state.topic(c.path("project"), c.path("topic"));
        if (subId != null) {
            c.state.subscription(t.project, t.name, subId);
        }
        long seconds = c.body.path("Duration").asLong(Long.getLong("datahub.stub.tokenSeconds", 3600));
        long expire = System.currentTimeMillis() + seconds * 1000;
        StubState.Token tk = new StubState.Token(UUID.randomUUID().toString(), t.project, t.name, subId, expire);
        c.state.tokens.put(tk.token, tk);
        return obj().put("Token", tk.token).put("ExpireTime", expire);
    }

    private static ObjectNode offset(StubState.Subscription sub, String shard) {
        ObjectNode o = sub.offsets.get(shard);
        return obj().put("Sequence", o == null ? -1 : o.get("Sequence").asLong())
                .put("Timestamp", o == null ? -1 : o.get("Timestamp").asLong())
                .put("BatchIndex", o == null ? 0 : o.get("BatchIndex").asInt())
                .put("VersionId", sub.versionId).put("SessionId", String.valueOf(sub.sessionId));
    }

    private static StubState.Subscription online(StubServer.Ctx c) {
        StubState.Subscription sub = c.state.subscription(c.path("project"), c.path("topic"), c.path("sub"));
        if (!sub.online) {
            throw new StubError(400, "SubscriptionOffline", "Subscription " + sub.id + " is offline");
        }
        return sub;
    }

    private static Object offsets(StubServer.Ctx c, boolean open) {
        StubState.Subscription sub = online(c);
        StubState.Topic t = c.state.topic(c.path("project"), c.path("topic"));
        if (open) {
            sub.sessionId = c.state.nextSessionId++;
            sub.sessionShards.clear();
        }
        ObjectNode r = obj();
        ObjectNode offsets = r.putObject("Offsets");
        for (JsonNode id : c.body.path("ShardIds")) {
            offsets.set(t.shard(id.asText()).id, offset(sub, id.asText()));
            if (open) {
                sub.sessionShards.put(id.asText(), System.currentTimeMillis());
            }
        }
        return r;
    }

    private static Object commit(StubServer.Ctx c) {
        StubState.Subscription sub = online(c);
        StubState.Topic t = c.state.topic(c.path("project"), c.path("topic"));
        for (Map.Entry<String, JsonNode> e : (Iterable<Map.Entry<String, JsonNode>>) () -> c.body.path("Offsets").fields()) {
            t.shard(e.getKey());
            JsonNode o = e.getValue();
            if (o.path("VersionId").asLong() != sub.versionId) {
                throw new StubError(400, "OffsetReseted", "Offset of shard " + e.getKey() + " was reset");
            }
            if (!String.valueOf(sub.sessionId).equals(o.path("SessionId").asText())) {
                throw new StubError(400, "OffsetSessionChanged", "Session " + o.path("SessionId").asText() + " is closed");
            }
        }
        c.body.path("Offsets").fields().forEachRemaining(e -> sub.offsets.put(e.getKey(), obj()
                .put("Sequence", e.getValue().path("Sequence").asLong())
                .put("Timestamp", e.getValue().path("Timestamp").asLong())
                .put("BatchIndex", e.getValue().path("BatchIndex").asInt())));
        return obj();
    }

    private static Object reset(StubServer.Ctx c) {
        StubState.Subscription sub = c.state.subscription(c.path("project"), c.path("topic"), c.path("sub"));
        StubState.Topic t = c.state.topic(c.path("project"), c.path("topic"));
        c.body.path("Offsets").fields().forEachRemaining(e -> {
            t.shard(e.getKey());
            sub.offsets.put(e.getKey(), obj().put("Sequence", e.getValue().path("Sequence").asLong(-1))
                    .put("Timestamp", e.getValue().path("Timestamp").asLong(-1)).put("BatchIndex", 0));
        });
        sub.versionId++;
        return obj();
    }
}
