/*
 * Extends the base client helper so that data calls can go straight to per-shard addresses from
 * shard metadata. When P2P is enabled, those calls carry tokens from a TokenManager. The helper
 * builds a ClientManager for the metadata and per-address clients, creates the TokenManager, and
 * creates an InternalDataClientImpl that routes through this helper; close releases the token
 * manager. It also turns offset strings into Offsets: four-part row keys are resolved by seeking
 * the shard by time and scanning its records, while two- and one-part strings build an Offset
 * directly.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.exception.ExpiredAccessTokenException;
import shaded.datahub.com.aliyun.datahub.client.exception.SeekOutOfRangeException;
import shaded.datahub.com.aliyun.datahub.client.exception.ShardNotFoundException;
import shaded.datahub.com.aliyun.datahub.client.exception.ShardSealedException;
import shaded.datahub.com.aliyun.datahub.client.model.CursorType;
import shaded.datahub.com.aliyun.datahub.client.model.GetCursorResult;
import shaded.datahub.com.aliyun.datahub.client.model.GetRecordsResult;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelperImpl;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.BaseConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.compatible.RowKey;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalConsumerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.Offset;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.ShardMeta;
import shaded.datahub.com.aliyun.datahub.innerclient.DatahubInnerClient;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetCursorDetailResult;

public class InternalClientHelper extends ClientHelperImpl {
    private static final Logger LOG = LoggerFactory.getLogger(InternalClientHelper.class);
    /**
     * Seconds subtracted from the row key's time before the first time-based seek, so the scan
     * starts at least one second before the target.
     */
    private static final long FIRST_SEEK_TIME_AHEAD = 1;
    /**
     * Records fetched per getRecords call while scanning for a row key.
     */
    private static final int SEEK_FETCH_SIZE = 100;

    private ClientManager clientManager;
    private TokenManager tokenManager;

    public InternalClientHelper(String projectName, String topicName, String subId, BaseConfig config) {
        super(projectName, topicName, subId, config);

        // The token manager exists only when P2P is on. Without it, getToken and getNewToken return
        // null.
        boolean enableP2P = config.isEnableP2P();
        // The ClientManager is built even without P2P, because getInnerMetaClient always reads
        // from it.
        this.clientManager = new ClientManager(config, getUserAgent());
        if (enableP2P) {
            this.tokenManager = TokenManager.createTokenManager(
                config.getDatahubConfig().getEndpoint(),
                projectName,
                topicName,
                subId,
                getInnerMetaClient());
        }

        // Only consumer configs carry a filter; any other config passes an empty filter to the
        // data client.
        String filterStr = config instanceof InternalConsumerConfig ?
            ((InternalConsumerConfig) config).getFilterStr() : "";

        // Built last because its constructor reads the token from this helper, which needs
        // tokenManager to be set already.
        this.dataClientWrapper = new InternalDataClientImpl(
            this,
            getTopicInfo(),
            subId,
            filterStr,
            enableP2P);
    }

    @Override
    public void close(){
        // Runs before super.close(); releaseTokenManager receives null when P2P is off.
        TokenManager.releaseTokenManager(this.tokenManager);
        super.close();
    }

    public DatahubInnerClient getInnerMetaClient() {
        return clientManager.getInnerClient();
    }

    public DatahubInnerClient getInnerDataClient(String shardId) {
        ShardMeta shardMeta = shardManager.getShardMeta();
        String address = shardMeta.getAddressMap().get(shardId);
        if ((address == null) || (address.isEmpty()) || (address.equals("0.0.0.0:0"))) {
            throw new ShardNotFoundException(new DatahubClientException("address is empty"));
        } else {
            DatahubInnerClient client = clientManager.getInnerClient(address, shardMeta.getProtocol());
            Set<String> addressSet = shardMeta.getAddressSet();
            // Trimming runs only when the cache holds more clients than the metadata has
            // addresses, so most calls skip the scan.
            if (clientManager.getSize() > addressSet.size()) {
                clientManager.cleanUnusedClient(addressSet);
            }
            return client;
        }
    }

    String getToken() {
        return tokenManager == null ? null : tokenManager.getToken();
    }

    String getNewToken(String oldToken) {
        return tokenManager == null ? null : tokenManager.refreshToken(oldToken);
    }

    /**
     * Asks the shard for a detailed cursor at the given sequence and builds a RowKey from the
     * shard id, the timestamp in seconds, the serial number and the new-broker id. For example, a
     * timestamp of 12345 ms becomes 12. Short.parseShort requires a numeric shard id.
     */
    public String seekRowKey(String shardId, long sequence) {
        // With no subscription id, the helper is closed before the exception is thrown; getOffset
        // and getNextOffset use the same guard.
        if (subId == null) {
            this.close();
            throw new IllegalArgumentException("SubId is null");
        }
        String token = getToken();
        try {
            GetCursorDetailResult cursorDetail = getInnerDataClient(shardId).getCursor(topicInfo.getProjectName(), topicInfo.getTopicName(),
                shardId, CursorType.SEQUENCE, sequence, subId, token, true);
            return new RowKey(
                Short.parseShort(shardId),
                cursorDetail.getTimestamp() / 1000,
                cursorDetail.getSerialNum(),
                RowKey.NEW_BROKER_BID).toString();
        } catch (SeekOutOfRangeException e) {
            LOG.info(
                "Sequence out of range, use OLDEST, Project: {}, Topic: {}, ShardId: {}, SubId: {}, Sequence: {}, Message: {}",
                topicInfo.getProjectName(), topicInfo.getTopicName(), shardId, subId, sequence, e.getErrorMessage()
            );
            // A sequence out of range falls back to a fixed row-key string for this shard with
            // zero time and serial, which the log reports as using OLDEST.
            return shardId + " 0 0 300";
        }
    }

    /**
     * Splits offsetStr on RowKey.ROW_KEY_SPLIT_M. Four parts are a row key (shard, seconds,
     * serial, broker id) resolved by seekOffset, two parts become Offset(long, long), one part
     * goes to Offset's string constructor, and any other count is rejected. Parts that are not
     * numbers throw NumberFormatException.
     */
    public Offset getOffset(String shardId, String offsetStr) {
        if (subId == null) {
            this.close();
            throw new IllegalArgumentException("SubId is null");
        }
        String[] items = offsetStr.split(RowKey.ROW_KEY_SPLIT_M);
        if (items.length == 4) {
            RowKey target = new RowKey(
                Short.parseShort(items[0]),
                Long.parseLong(items[1]),
                Integer.parseInt(items[2]),
                Short.parseShort(items[3])
            );
            return seekOffset(shardId, target);
        } else if (items.length == 2) {
            return new Offset(Long.parseLong(items[0]), Long.parseLong(items[1]));
        } else if (items.length == 1){
            return new Offset(items[0]);
        } else {
            throw new IllegalArgumentException("Unknown offset format: " + offsetStr);
        }
    }

    /**
     * Works like getOffset but moves one step past the parsed position: a row key through
     * RowKey.next() before the seek, and the other forms through Offset.next().
     */
    public Offset getNextOffset(String shardId, String offsetStr) {
        if (subId == null) {
            this.close();
            throw new IllegalArgumentException("SubId is null");
        }
        String[] items = offsetStr.split(RowKey.ROW_KEY_SPLIT_M);
        if (items.length == 4) {
            RowKey target = new RowKey(
                Short.parseShort(items[0]),
                Long.parseLong(items[1]),
                Integer.parseInt(items[2]),
                Short.parseShort(items[3])
            ).next();
            return seekOffset(shardId, target);
        } else if (items.length == 2) {
            return new Offset(Long.parseLong(items[0]), Long.parseLong(items[1])).next();
        } else if (items.length == 1) {
            return new Offset(items[0]).next();
        } else {
            throw new IllegalArgumentException("Unknown offset format: " + offsetStr);
        }
    }

    /**
     * Finds the first record whose row key is at or after target. It seeks by system time to the
     * target's seconds minus one, converted to milliseconds and clamped at zero (time 100 gives
     * 99000 ms; time 0 gives 0), then pages through records SEEK_FETCH_SIZE at a time until
     * searchOffset finds a match.
     */
    private Offset seekOffset(String shardId, RowKey target) {
        long seekTime = Math.max(target.getTime() - FIRST_SEEK_TIME_AHEAD, 0) * 1000;
        String token = getToken();
        GetCursorResult cursorResult = getInnerDataClient(shardId).getCursor(
            topicInfo.getProjectName(),
            topicInfo.getTopicName(),
            shardId,
            CursorType.SYSTEM_TIME,
            seekTime,
            subId,
            token);
        String cursor = cursorResult.getCursor();

        // Tracks the last record seen so that a miss can report where the scan stopped; before any
        // record arrives, this is the cursor's timestamp.
        long lastTimestamp = cursorResult.getTimestamp();
        long lastSerial = 0;
        int  retry = 0;

        while (true) {
            try {
                GetRecordsResult recordsResult = getInnerDataClient(shardId).getRecords(
                    topicInfo.getProjectName(),
                    topicInfo.getTopicName(),
                    shardId,
                    cursor,
                    SEEK_FETCH_SIZE,
                    subId,
                    null,
                    token);
                // A successful fetch resets the retry budget, so only failures in a row count
                // against it.
                retry = 0;
                List<RecordEntry> records = recordsResult.getRecords();
                if (!records.isEmpty()) {
                    Offset ret = searchOffset(records, target);
                    if (ret != null) {
                        return ret;
                    }
                    RecordEntry last = records.get(records.size() - 1);
                    lastTimestamp = last.getSystemTime();
                    lastSerial = last.getSerial();
                } else if (!cursor.equals(recordsResult.getNextCursor())) {
                    // skip empty cursor point
                } else {
                    // An empty batch whose next cursor equals the current one means the cursor no
                    // longer moves, so the scan ends with an Offset carrying only the last
                    // timestamp seen.
                    LOG.info(
                        "Target rowKey not found, Project: {}, Topic: {}, ShardId: {}, SubId: {}, Target: {}, Return: {}",
                        topicInfo.getProjectName(), topicInfo.getTopicName(), shardId, subId, target,
                        RowKey.genRowKeyStr(shardId, lastTimestamp / 1000, (int) lastSerial)
                    );
                    return new Offset()
                        .setTimestamp(lastTimestamp);
                }
                // Advances after both a batch with no match and an empty batch whose cursor moved.
                cursor = recordsResult.getNextCursor();
            } catch (ShardSealedException e) {
                // A sealed shard is rethrown at once and is never retried.
                throw e;
            } catch (ExpiredAccessTokenException e) {
                // Gets a fresh token and retries the same cursor; this path does not use the retry
                // budget.
                token = getNewToken(token);
                LOG.debug("Trigger refresh token, Project: {}, Topic: {}, ShardId: {}, SubId: {}",
                    topicInfo.getProjectName(), topicInfo.getTopicName(), shardId, subId);
            } catch (ShardNotFoundException e) {
                // Waits for fresh shard metadata and retries only if the shard still exists;
                // otherwise the exception is rethrown.
                getShardManager().triggerUpdateAndWait();
                if (!getShardManager().getShardMeta().getShardIds().contains(shardId)) {
                    throw e;
                }
                LOG.debug("Trigger refresh shard info, Project: {}, Topic: {}, ShardId: {}, SubId: {}",
                    topicInfo.getProjectName(), topicInfo.getTopicName(), shardId, subId);
            } catch (DatahubClientException e) {
                // The post-increment allows three failures in a row to retry and throws on the
                // fourth: retry holds 0, 1 and 2 on the first three failures, then 3.
                if (retry++ == 3) {
                    throw e;
                }
                LOG.debug("Fetch records fail, Project: {}, Topic: {}, ShardId: {}, SubId: {}",
                    topicInfo.getProjectName(), topicInfo.getTopicName(), shardId, subId, e);
            }
        }
    }

    /**
     * Scans a batch in order. For each record it builds a row key from the target's pid, the
     * record's time in seconds and its serial cast to int. It returns an Offset (cursor, sequence,
     * system time) for the first record whose key compares at or after target, or null when none
     * does.
     */
    private Offset searchOffset(List<RecordEntry> records, RowKey target) {
        for (RecordEntry record : records) {
            RowKey cur = RowKey.genRowKey(
                target.getPid(),
                record.getSystemTime() / 1000,
                (int)record.getSerial()
            );
            if (cur.compareTo(target) >= 0) {
                return new Offset(
                    record.getCursor(),
                    record.getSequence(),
                    record.getSystemTime()
                );
            }
        }
        return null;
    }
}
