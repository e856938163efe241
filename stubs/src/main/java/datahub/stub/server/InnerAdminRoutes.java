/*
 * Part of the DataHub server stand-in (stubs): the inner client's admin calls, answered from StubState.
 */
package datahub.stub.server;

import java.math.BigInteger;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.RecordType;
import shaded.datahub.com.aliyun.datahub.client.model.ShardState;

public final class InnerAdminRoutes {
    private static final String P = "projects/(?<project>[^/]+)";
    private static final String T = P + "/topics/(?<topic>[^/]+)";
    private static final String CON = T + "/connectors/(?<connector>[^/]+)";
    private static final String U = "users/(?<uid>[^/]+)";
    private static final List<String> METRICS = Arrays.asList("ReadBytes", "ReadLatency", "ReadQPS", "ReadRPS",
            "WriteBytes", "WriteLatency", "WriteQPS", "WriteRPS");

    private InnerAdminRoutes() {
    }

    /**
     * None of these handlers reads the request headers, so in this stub the admin calls are
     * answered without any signature check, unlike DataHub, which refuses requests whose signature
     * does not verify.
     */
    public static void register(StubServer s) {
        s.route("POST", U, "create", c -> {
            if (c.state.users.containsKey(c.path("uid"))) {
                throw new StubError(400, "UserAlreadyExist", "User " + c.path("uid") + " already exists");
            }
            long now = System.currentTimeMillis();
            c.state.users.put(c.path("uid"), obj().put("Uid", c.path("uid")).put("Comment", c.body.path("Comment").asText())
                    .put("Status", 0).put("Role", 0).put("AccessLevel", 0).put("CreateTime", now).put("LastModifyTime", now));
            return null;
        });
        s.route("POST", U, "switch", c -> {
            check(c.body.path("Status").isInt(), "Status");
            user(c).put("Status", c.body.get("Status").asInt()).put("LastModifyTime", System.currentTimeMillis());
            return null;
        });
        s.route("GET", U, null, c -> user(c).deepCopy().put("Status", user(c).path("Status").asInt()));
        s.route("DELETE", U, null, c -> {
            c.state.users.remove(user(c).get("Uid").asText());
            return null;
        });
        s.route("GET", "projects", null, c -> obj().set("ProjectNames", array(c.state.projects.values().stream()
                .filter(p -> !c.query.containsKey("uid") || c.query.get("uid").equals(p.uid)).map(p -> p.name))));
        s.route("POST", U, "getmeter", c -> {
            ObjectNode m = meter(0);
            topicsOf(c).forEach(t -> t.shards.forEach(sh -> meter(m, c.state, t, sh)));
            return obj().set("MeterData", m);
        });
        s.route("POST", U, "getprojectmeter", c -> {
            user(c);
            ArrayNode out = obj().putArray("MeterData");
            for (JsonNode name : c.body.path("ProjectNames")) {
                StubState.Project p = c.state.project(name.asText());
                ObjectNode m = meter(0);
                p.topics.values().forEach(t -> t.shards.forEach(sh -> meter(m, c.state, t, sh)));
                out.addObject().put("ProjectName", p.name).set("Record", m);
            }
            return obj().set("MeterData", out);
        });
        s.route("POST", U, "listalarmrule", c -> rules(c, topicsOf(c).flatMap(t -> t.alarmRules.values().stream())));

        s.route("POST", P, "switch", c -> {
            c.state.project(c.path("project")).on = on(c);
            return null;
        });
        s.route("POST", T, "switch", c -> {
            topic(c).on = on(c);
            return null;
        });
        s.route("POST", T, "create", InnerAdminRoutes::createTopic);
        s.route("POST", T + "/shards", "shrink", InnerAdminRoutes::shrink);
        s.route("POST", P, "GetRouter", c -> {
            ArrayNode data = obj().putArray("Data");
            for (JsonNode name : c.body.path("Topics")) {
                c.state.topic(c.path("project"), name.asText());
                data.addObject().put("LeaderAddr", c.state.address());
            }
            return obj().set("Data", data);
        });
        s.route("PUT", T + "/subscriptions/(?<sub>[^/]+)", null, c -> {
            StubState.Subscription sub = c.state.subscription(c.path("project"), c.path("topic"), c.path("sub"));
            ObjectNode rp = object(c.body, "RouterPriority");
            rp.path("PreferredAddresses").forEach(a -> check(a.asText().equals(c.state.address()), "address " + a));
            sub.routerPriority = rp;
            return null;
        });
        s.route("POST", T + "/subscriptions/(?<sub>[^/]+)", "getconsumerplan", InnerAdminRoutes::consumerPlan);
        s.route("POST", T, "metric", InnerAdminRoutes::metric);
        s.route("POST", T, "meter", c -> {
            StubState.Topic t = topic(c);
            long since = c.body.path("Timestamp").asLong();
            return obj().set("MeterData", array(t.shards.stream().map(sh -> meter(meter(since), c.state, t, sh))));
        });

        s.route("POST", T + "/connectors", "create", c -> {
            StubState.Topic t = topic(c);
            ArrayNode columns = c.body.path("ColumnFields").isArray() ? (ArrayNode) c.body.get("ColumnFields") : obj().arrayNode();
            columns.forEach(col -> check(t.schemas.isEmpty() || t.schemas.get(t.schemas.size() - 1).containsField(col.asText()),
                    "column " + col));
            String id = "connector_" + (connectors(c.state).size() + 1);
            ObjectNode con = obj().put("ConnectorId", id).put("SinkStartTime", c.body.path("SinkStartTime").asLong())
                    .put("ClusterId", c.state.clusters.get(0).get("ClusterId").asText());
            con.set("ColumnFields", columns);
            con.set("ExtraConfig", c.body.path("ExtraConfig").isObject() ? c.body.get("ExtraConfig") : obj());
            t.connectors.put(id, con);
            return obj().put("ConnectorId", id);
        });
        s.route("POST", CON, "migrate", c -> {
            String target = c.body.path("ClusterAddress").asText();
            if (c.state.clusters.stream().noneMatch(cl -> cl.get("ClusterId").asText().equals(target))) {
                throw new StubError(404, "NoSuchResource", "Cluster " + target + " does not exist");
            }
            connector(c).put("ClusterId", target);
            return null;
        });
        s.route("POST", CON, "UpdateExtraConfig", c -> obj().set("ExtraConfig",
                ((ObjectNode) connector(c).get("ExtraConfig")).setAll(object(c.body, "Config"))));
        s.route("POST", CON, "discardrecord", InnerAdminRoutes::discarded);
        s.route("POST", "clusters", "ListConnectorCluster", c -> obj().set("Clusters", array(c.state.clusters.stream()
                .map(cl -> obj().put("ClusterId", cl.get("ClusterId").asText()).set("Connectors", array(connectors(c.state).stream()
                        .map(Map.Entry::getValue).filter(con -> con.get("ClusterId").asText().equals(cl.get("ClusterId").asText()))
                        .map(con -> con.get("ConnectorId").asText())))))));
        s.route("POST", "clusters", "ListClusterOffset", c -> {
            String cluster = c.body.path("PartitionId").asText();
            List<JsonNode> offsets = new ArrayList<>();
            for (Map.Entry<StubState.Topic, ObjectNode> e : connectors(c.state)) {
                String id = e.getValue().get("ClusterId").asText();
                if (cluster.equals("0") || id.equals(cluster)) {
                    e.getKey().shards.forEach(sh -> offsets.add(obj().put("ClusterId", id).put("ShardId", sh.id)
                            .put("ConnectorId", e.getValue().get("ConnectorId").asText()).put("Sequence", sh.records.size() - 1)));
                }
            }
            return obj().set("Offsets", page(offsets, c.body.path("PageNumber").asInt(), c.body.path("PageSize").asInt()));
        });

        s.route("POST", T + "/alarms", "create", c -> {
            StubState.Topic t = topic(c);
            String sub = c.state.subscription(t.project, t.name, c.body.path("SubId").asText()).id;
            String id = t.name + "_rule_" + (t.alarmRules.size() + 1);
            t.alarmRules.put(id, object(c.body, "AlarmRule").deepCopy().put("RuleId", id).put("SubId", sub));
            return obj().put("RuleId", id);
        });
        s.route("POST", T + "/alarms", "list", c -> rules(c, topic(c).alarmRules.values().stream()
                .filter(r -> c.body.path("RuleName").asText("").isEmpty() || r.get("RuleId").asText().equals(c.body.get("RuleName").asText()))));
        s.route("POST", T + "/alarms/(?<rule>[^/]+)", null, c -> {
            ObjectNode rule = topic(c).alarmRules.get(c.path("rule"));
            if (rule == null) {
                throw new StubError(404, "NoSuchResource", "Alarm rule " + c.path("rule") + " does not exist");
            }
            rule.setAll(object(c.body, "Config"));
            return null;
        });
    }

    private static ObjectNode obj() {
        return StubState.MAPPER.createObjectNode();
    }

    private static ArrayNode array(Stream<?> items) {
        return StubState.MAPPER.valueToTree(items.collect(Collectors.toList()));
    }

    private static void check(boolean ok, String what) {
        if (!ok) {
            throw new StubError(400, "InvalidParameter", "Bad or missing " + what);
        }
    }

    private static ObjectNode object(JsonNode body, String key) {
        check(body.path(key).isObject(), key);
        return (ObjectNode) body.get(key);
    }

    private static StubState.Topic topic(StubServer.Ctx c) {
        return c.state.topic(c.path("project"), c.path("topic"));
    }

    private static ObjectNode user(StubServer.Ctx c) {
        ObjectNode u = c.state.users.get(c.path("uid"));
        if (u == null) {
            throw new StubError(404, "NoSuchResource", "User " + c.path("uid") + " does not exist");
        }
        return u;
    }

    /** The topics of the projects that the path's user owns. */
    private static Stream<StubState.Topic> topicsOf(StubServer.Ctx c) {
        String uid = user(c).get("Uid").asText();
        return c.state.projects.values().stream().filter(p -> uid.equals(p.uid)).flatMap(p -> p.topics.values().stream());
    }

    private static boolean on(StubServer.Ctx c) {
        String status = c.body.path("Status").asText();
        check(status.equals("ON") || status.equals("OFF"), "Status");
        return status.equals("ON");
    }

    private static ObjectNode connector(StubServer.Ctx c) {
        ObjectNode con = topic(c).connectors.get(c.path("connector"));
        if (con == null) {
            throw new StubError(404, "NoSuchResource", "Connector " + c.path("connector") + " does not exist");
        }
        return con;
    }

    private static List<Map.Entry<StubState.Topic, ObjectNode>> connectors(StubState st) {
        List<Map.Entry<StubState.Topic, ObjectNode>> all = new ArrayList<>();
        st.projects.values().forEach(p -> p.topics.values()
                .forEach(t -> t.connectors.values().forEach(con -> all.add(new SimpleEntry<>(t, con)))));
        return all;
    }

    /** One page, counted from 1 (0 is the first too); a size of 0 or less gives all. */
    private static ArrayNode page(List<JsonNode> all, int index, int size) {
        int from = size <= 0 ? 0 : Math.min(Math.max(index - 1, 0) * size, all.size());
        return array(all.subList(from, size <= 0 ? all.size() : Math.min(from + size, all.size())).stream());
    }

    private static ObjectNode rules(StubServer.Ctx c, Stream<ObjectNode> rules) {
        List<JsonNode> all = rules.collect(Collectors.toList());
        return obj().put("TotalCount", all.size())
                .set("AlarmRules", page(all, c.body.path("PageIndex").asInt(), c.body.path("PageSize").asInt()));
    }

    private static Object createTopic(StubServer.Ctx c) throws Exception {
        StubState.Project p = c.state.project(c.path("project"));
        if (p.topics.containsKey(c.path("topic"))) {
            throw new StubError(400, "TopicAlreadyExist", "Topic " + c.path("topic") + " already exists");
        }
        check(c.body.path("ShardCount").asInt() > 0, "ShardCount");
        StubState.Topic t = new StubState.Topic(p.name, c.path("topic"));
        t.type = RecordType.valueOf(c.body.path("RecordType").asText("TUPLE"));
        if (t.type == RecordType.TUPLE) {
            t.schemas.add(StubState.MAPPER.treeToValue(object(c.body, "RecordSchema"), RecordSchema.class));
        }
        t.lifeCycle = c.body.path("Lifecycle").asInt(7);
        t.comment = c.body.path("Comment").asText("");
        t.addShards(c.body.get("ShardCount").asInt());
        p.topics.put(t.name, t);
        return null;
    }

    /** Closes the active shards beyond the kept count; the last kept one takes over their hash range. */
    private static Object shrink(StubServer.Ctx c) {
        StubState.Topic t = topic(c);
        List<StubState.Shard> active = t.shards.stream().filter(sh -> sh.state == ShardState.ACTIVE).collect(Collectors.toList());
        int n = c.body.path("ShardNumber").asInt();
        int keep = "DEC".equals(c.body.path("ShrinkMode").asText()) ? active.size() - n : n;
        check(keep >= 1 && keep < active.size(), "ShardNumber: " + active.size() + " active shards, keeping " + keep);
        active.get(keep - 1).endHashKey = active.get(active.size() - 1).endHashKey;
        active.subList(keep, active.size()).forEach(sh -> sh.state = ShardState.CLOSED);
        t.lastModifyTime = System.currentTimeMillis();
        return null;
    }

    /** Shards opened in the subscription's session run; other active shards wait; closed ones are over. */
    private static Object consumerPlan(StubServer.Ctx c) {
        StubState.Topic t = topic(c);
        StubState.Subscription sub = c.state.subscription(t.project, t.name, c.path("sub"));
        ObjectNode plan = obj();
        ArrayNode waiting = plan.putArray("waiting");
        ArrayNode running = plan.putArray("running");
        plan.putArray("transfer");
        ArrayNode over = plan.putArray("over");
        BigInteger mask = BigInteger.ZERO;
        for (StubState.Shard sh : t.shards) {
            ObjectNode info = obj().put("shard", sh.id).put("address", c.state.address());
            if (sh.state != ShardState.ACTIVE) {
                over.add(sh.id);
            } else if (sub.sessionShards.containsKey(sh.id)) {
                running.addObject().put("consumer", String.valueOf(sub.sessionId)).set("info", info);
                mask = mask.setBit(Integer.parseInt(sh.id));
            } else {
                waiting.add(info);
            }
        }
        plan.put("version", sub.sessionId).put("activeShards", waiting.size() + running.size()).putArray("mask").add(mask);
        // In this stub a plan holds at most one consumer, the subscription's single session, so
        // ConsumerCount is only 0 or 1 and the transfer list stays empty, unlike DataHub, whose
        // collaborative consumption shares a subscription's shards among several consumers.
        return obj().put("ConsumerCount", running.isEmpty() ? 0 : 1).put("PlanVersion", (int) sub.sessionId)
                .put("VersionId", (int) sub.versionId).put("TotalPlan", plan.toString());
    }

    private static long size(JsonNode rec) {
        return rec.path(rec.has("Data") ? "Data" : "Values").toString().length();
    }

    private static ObjectNode meter(long since) {
        return obj().put("StartTime", since).put("EndTime", System.currentTimeMillis());
    }

    /** Adds one shard's stored records and write requests since the meter's start time. */
    private static ObjectNode meter(ObjectNode m, StubState st, StubState.Topic t, StubState.Shard sh) {
        long since = m.get("StartTime").asLong();
        for (ObjectNode rec : sh.records) {
            long time = rec.get("SystemTime").asLong();
            add(m, "Storage", size(rec));
            if (time >= since) {
                add(m, "WriteDataSize", size(rec));
                t.connectors.values().forEach(con -> add(m, "ConnectorDataSize",
                        time >= con.get("SinkStartTime").asLong() ? size(rec) : 0));
            }
        }
        add(m, "WriteTimes", writes(st, t).filter(w -> w.get("ShardId").asText().equals(sh.id)
                && w.get("Time").asLong() >= since).count());
        return m;
    }

    private static Stream<ObjectNode> writes(StubState st, StubState.Topic t) {
        return st.writes.stream().filter(w -> w.get("Project").asText().equals(t.project) && w.get("Topic").asText().equals(t.name));
    }

    private static void add(ObjectNode m, String key, long value) {
        m.put(key, m.path(key).asLong() + value);
    }

    /** Write metrics of the stored records and write requests per time bucket; reads are not kept, so they are 0. */
    private static Object metric(StubServer.Ctx c) {
        StubState.Topic t = topic(c);
        long start = c.body.path("StartTime").asLong();
        long end = c.body.path("EndTime").asLong();
        String granularity = c.body.path("TimeGranularity").asText();
        long interval = granularity.equals("DAY") ? 86_400_000 : granularity.equals("HOUR") ? 3_600_000 : 60_000;
        boolean sum = c.body.path("AggType").asText().equals("SUM");
        List<String> types = c.body.has("MetricType") ? Arrays.asList(c.body.get("MetricType").asText().split(",")) : METRICS;
        check(start <= end && METRICS.containsAll(types), "time range or metric type");
        TreeMap<Long, long[]> buckets = new TreeMap<>();
        for (StubState.Shard sh : t.shards) {
            for (ObjectNode rec : sh.records) {
                long time = rec.get("SystemTime").asLong();
                if (time >= start && time <= end) {
                    long[] b = buckets.computeIfAbsent(time / interval * interval, k -> new long[3]);
                    b[0]++;
                    b[1] += size(rec);
                }
            }
        }
        writes(c.state, t).map(w -> w.get("Time").asLong()).filter(time -> time >= start && time <= end)
                .forEach(time -> buckets.computeIfAbsent(time / interval * interval, k -> new long[3])[2]++);
        ArrayNode data = obj().putArray("MetricData");
        buckets.forEach((bucket, b) -> {
            ObjectNode datum = data.addObject().put("Timestamp", bucket).put("TimeInterval", interval).putObject("Datum");
            for (String type : types) {
                long v = type.equals("WriteRPS") ? b[0] : type.equals("WriteBytes") ? b[1] : type.equals("WriteQPS") ? b[2] : 0;
                datum.put(type, sum ? v : v * 1000.0 / interval);
            }
        });
        return obj().put("AggType", sum ? "SUM" : "AVG").set("MetricData", data);
    }

    /** Records of the shard since the time with a connector column null (or not in their schema): a sink leaves them out. */
    private static Object discarded(StubServer.Ctx c) {
        StubState.Topic t = topic(c);
        ObjectNode con = connector(c);
        StubState.Shard sh = t.shard(c.body.path("ShardId").asText());
        long since = Math.max(c.body.path("Timestamp").asLong(), con.get("SinkStartTime").asLong());
        int limit = c.body.path("Limit").asInt();
        ArrayNode out = obj().putArray("Records");
        for (ObjectNode rec : sh.records) {
            if (limit > 0 && out.size() >= limit) {
                break;
            }
            if (rec.get("SystemTime").asLong() < since || !rec.has("SchemaVersion")) {
                continue;
            }
            RecordSchema schema = t.schemas.get(rec.get("SchemaVersion").asInt());
            for (JsonNode col : con.get("ColumnFields")) {
                int i = schema.getFieldIndex(col.asText());
                if (i < 0 || rec.get("Values").get(i).isNull()) {
                    out.addObject().put("Sequence", rec.get("Sequence").asLong()).put("Timestamp", rec.get("SystemTime").asLong())
                            .put("Reason", "column " + col.asText() + " is null");
                    break;
                }
            }
        }
        return obj().set("Records", out);
    }
}
