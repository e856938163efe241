package datahub.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.RecordType;
import shaded.datahub.com.aliyun.datahub.client.model.ShardState;

/**
 * Stand-in DataHub server: the in-memory state (projects, topics, shards with records, schema
 * versions, subscriptions, tokens, users, clusters), loaded from a seed JSON. Guarded by the
 * server's lock on this object.
 */
public final class StubState {
    static final ObjectMapper MAPPER = new ObjectMapper();

    public final Map<String, Project> projects = new LinkedHashMap<>();
    public final Map<String, ObjectNode> users = new LinkedHashMap<>();
    public final List<ObjectNode> clusters = new ArrayList<>();
    public final Map<String, Token> tokens = new LinkedHashMap<>();
    /**
     * One entry per accepted write: Project, Topic, ShardId, Count, AccessId, SecurityToken (bool),
     * UserAgent, Token (data path token or null), Time (ms).
     */
    public final List<ObjectNode> writes = new ArrayList<>();
    public String address;
    public long nextSessionId = 1;

    public static final class Project {
        public final String name;
        public String comment;
        public String uid;
        public boolean on = true;
        public long createTime = System.currentTimeMillis();
        public final Map<String, Topic> topics = new LinkedHashMap<>();

        public Project(String name) {
            this.name = name;
        }
    }

    public static final class Topic {
        public final String project;
        public final String name;
        public RecordType type;
        /** Schema versions; the version id is the index. */
        public final List<RecordSchema> schemas = new ArrayList<>();
        public final List<Shard> shards = new ArrayList<>();
        public int lifeCycle = 7;
        public String comment = "";
        public boolean on = true;
        public boolean enableSchemaRegistry;
        public long createTime = System.currentTimeMillis();
        public long lastModifyTime = createTime;
        public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
        public final Map<String, ObjectNode> connectors = new LinkedHashMap<>();
        public final Map<String, ObjectNode> alarmRules = new LinkedHashMap<>();

        public Topic(String project, String name) {
            this.project = project;
            this.name = name;
        }

        public Shard shard(String id) {
            for (Shard s : shards) {
                if (s.id.equals(id)) {
                    return s;
                }
            }
            throw new StubError(404, "NoSuchShard", "Shard " + id + " does not exist");
        }

        /** Adds count ACTIVE shards, splitting the 128-bit hash key range evenly. */
        public void addShards(int count) {
            BigInteger max = BigInteger.ONE.shiftLeft(128);
            BigInteger step = max.divide(BigInteger.valueOf(count));
            for (int i = 0; i < count; i++) {
                Shard s = new Shard(String.valueOf(shards.size()));
                s.beginHashKey = String.format("%032X", step.multiply(BigInteger.valueOf(i)));
                BigInteger end = i + 1 == count ? max : step.multiply(BigInteger.valueOf(i + 1));
                s.endHashKey = String.format("%032X", end.subtract(BigInteger.ONE));
                shards.add(s);
            }
        }
    }

    public static final class Shard {
        public final String id;
        public ShardState state = ShardState.ACTIVE;
        public String beginHashKey;
        public String endHashKey;
        /** Records in wire form, with "Sequence" (= index), "SystemTime" (ms) and "Serial". */
        public final List<ObjectNode> records = new ArrayList<>();
        private long lastSecond = -1;
        private long serial;

        public Shard(String id) {
            this.id = id;
        }

        /** Stores a record: sequence from 0, system time never going back, serial counting within a second. */
        public ObjectNode append(ObjectNode record) {
            long now = Math.max(System.currentTimeMillis(),
                    records.isEmpty() ? 0 : records.get(records.size() - 1).get("SystemTime").asLong());
            serial = now / 1000 == lastSecond ? serial + 1 : 0;
            lastSecond = now / 1000;
            record.put("ShardId", id).put("Sequence", records.size()).put("SystemTime", now).put("Serial", serial);
            records.add(record);
            return record;
        }
    }

    public static final class Subscription {
        public final String id;
        public boolean online = true;
        /** Raised by a reset; commits carrying an older version are refused. */
        public long versionId = 1;
        public long sessionId;
        /** shardId -> {"Sequence","Timestamp","BatchIndex"}. */
        public final Map<String, ObjectNode> offsets = new LinkedHashMap<>();
        public ObjectNode routerPriority;
        /** shardId -> time (ms) the current session opened it. */
        public final Map<String, Long> sessionShards = new LinkedHashMap<>();

        public Subscription(String id) {
            this.id = id;
        }
    }

    public static final class Token {
        public final String token;
        public final String project;
        public final String topic;
        /** Null for write tokens. */
        public final String subId;
        public final long expireTime;

        public Token(String token, String project, String topic, String subId, long expireTime) {
            this.token = token;
            this.project = project;
            this.topic = topic;
            this.subId = subId;
            this.expireTime = expireTime;
        }
    }

    public Project project(String name) {
        Project p = projects.get(name);
        if (p == null) {
            throw new StubError(404, "NoSuchProject", "Project " + name + " does not exist");
        }
        return p;
    }

    public Topic topic(String project, String topic) {
        Topic t = project(project).topics.get(topic);
        if (t == null) {
            throw new StubError(404, "NoSuchTopic", "Topic " + project + "/" + topic + " does not exist");
        }
        return t;
    }

    public Subscription subscription(String project, String topic, String subId) {
        Subscription s = topic(project, topic).subscriptions.get(subId);
        if (s == null) {
            throw new StubError(404, "NoSuchSubscription", "Subscription " + subId + " does not exist");
        }
        return s;
    }

    /** Refuses writes when the project or the topic is switched off. */
    public void checkWritable(String project, String topic) {
        if (!project(project).on || !topic(project, topic).on) {
            throw new StubError(403, "NoPermission", "Project or topic " + project + "/" + topic + " is switched off");
        }
    }

    public String address() {
        return address;
    }

    static StubState load(String seed) throws IOException {
        JsonNode root;
        Path file = Paths.get(seed);
        if (Files.exists(file)) {
            root = MAPPER.readTree(file.toFile());
        } else {
            try (InputStream in = StubState.class.getClassLoader().getResourceAsStream(seed)) {
                if (in == null) {
                    throw new IOException("Seed not found: " + seed);
                }
                root = MAPPER.readTree(in);
            }
        }
        StubState st = new StubState();
        for (JsonNode pn : root.path("projects")) {
            Project p = new Project(pn.get("name").asText());
            p.comment = pn.path("comment").asText("");
            p.uid = pn.path("uid").asText(null);
            st.projects.put(p.name, p);
            for (JsonNode tn : pn.path("topics")) {
                Topic t = new Topic(p.name, tn.get("name").asText());
                t.type = RecordType.valueOf(tn.path("type").asText("TUPLE"));
                t.lifeCycle = tn.path("lifeCycle").asInt(7);
                t.comment = tn.path("comment").asText("");
                t.enableSchemaRegistry = tn.path("enableSchemaRegistry").asBoolean();
                for (JsonNode sn : tn.path("schemas")) {
                    t.schemas.add(MAPPER.treeToValue(sn, RecordSchema.class));
                }
                t.addShards(tn.path("shards").asInt(1));
                for (JsonNode sub : tn.path("subscriptions")) {
                    t.subscriptions.put(sub.asText(), new Subscription(sub.asText()));
                }
                p.topics.put(t.name, t);
            }
        }
        for (JsonNode u : root.path("users")) {
            st.users.put(u.get("Uid").asText(), (ObjectNode) u);
        }
        root.path("clusters").forEach(c -> st.clusters.add((ObjectNode) c));
        return st;
    }
}
