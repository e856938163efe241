/*
 * Buffers converted records and writes them to the topic's active shards in per-shard batches.
 * writeRecord converts each value outside the lock, then appends under the object's monitor and
 * flushes once the count or byte threshold is reached. A single-thread timer calls the same
 * synchronized flush on a fixed delay, so the task thread and the timer never touch the buffer at
 * the same time. flush groups records by route, empties the buffer, then writes each group with
 * retries until a deadline. A failure on the timer thread is kept in flushError and rethrown on
 * the next writeRecord, flush or close. open must run before any write, since it builds the
 * client, the shard list and the buffer.
 */
package com.alibaba.ververica.connectors.datahub.sink;

import com.alibaba.ververica.connectors.common.sink.converter.RecordConverter;
import com.alibaba.ververica.connectors.datahub.DatahubClientProviderBuilder;
import com.alibaba.ververica.connectors.datahub.DatahubUtils;

import java.io.Flushable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.flink.api.common.io.RichOutputFormat;
import org.apache.flink.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelper;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ProducerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalProducerConfig;

/**
 * Output format that converts each value into a RecordEntry and writes the buffered records to the
 * topic's shards through the client library, in batches, with retries. The schema version only
 * matters to the converter: records carry the schema they were built with.
 */
public class DatahubOutputFormat<T> extends RichOutputFormat<T> implements Flushable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LoggerFactory.getLogger(DatahubOutputFormat.class);

	private String endpoint;
	private String projectName;
	private String topicName;
	private String accessId;
	private String accessKey;
	private String runMode;
	private boolean enableSchemaRegistry;
	private Configuration properties;
	private RecordConverter<T, RecordEntry> recordConverter;
	private RecordPropertyGetter recordPropertyGetter;
	/**
	 * Timeouts and intervals are in milliseconds: a 30 s read timeout, a flush every 5 s, and a
	 * retry every 1 s for up to 30 min.
	 */
	private int requestTimeout = 30 * 1000;
	/**
	 * A batch is flushed at 500 records or 512000 estimated bytes, whichever comes first.
	 */
	private int batchCount = 500;
	private int batchSize = 512000;
	private int flushInterval = 5000;
	private int retryInterval = 1000;
	private int retryTimeout = 30 * 60 * 1000;
	private CompressType compressType;

	/**
	 * The transient state is rebuilt by open in each task and is not serialized with the format.
	 */
	private transient ClientHelper clientHelper;
	/**
	 * Active shard ids are read once in open and sorted, so every subtask that sees the same shard
	 * list maps a key to the same shard.
	 */
	private transient List<String> shardIds;
	private transient List<RecordEntry> buffer;
	/**
	 * Sum of DatahubUtils.calcRecordBytes over the buffered records; it is reset together with the
	 * buffer.
	 */
	private transient int bufferBytes;
	/**
	 * Round-robin counter for records without a routing key. It is only read and incremented in
	 * route, which runs inside the synchronized flush.
	 */
	private transient int nextShard;
	private transient ScheduledExecutorService flusher;
	/**
	 * Holds the first error of a timed flush. It is volatile because the timer thread sets it and
	 * the task thread reads it. Later timed errors are dropped, and it is never cleared.
	 */
	private transient volatile Exception flushError;

	public DatahubOutputFormat(String endpoint, String projectName, String topicName, String accessId,
			String accessKey, String runMode, boolean enableSchemaRegistry, int schemaVersion,
			RecordConverter<T, RecordEntry> recordConverter) {
		// The delegated constructor leaves the credentials null; they are set after it returns.
		this(endpoint, projectName, topicName, runMode, enableSchemaRegistry, schemaVersion, new Configuration(),
			recordConverter);
		this.accessId = accessId;
		this.accessKey = accessKey;
	}

	/** Without access id and key, the client provider takes temporary credentials from the properties. */
	public DatahubOutputFormat(String endpoint, String projectName, String topicName, String runMode,
			boolean enableSchemaRegistry, int schemaVersion, Configuration properties,
			RecordConverter<T, RecordEntry> recordConverter) {
		this.endpoint = endpoint;
		this.projectName = projectName;
		this.topicName = topicName;
		this.runMode = runMode;
		this.enableSchemaRegistry = enableSchemaRegistry;
		this.properties = properties;
		this.recordConverter = recordConverter;
	}

	@Override
	public void configure(Configuration parameters) {
	}

	@Override
	public void open(int taskNumber, int numTasks) throws IOException {
		// Public run mode uses the plain producer config and any other mode the internal one. Both
		// get the same HTTP, schema registry and user agent settings.
		ProducerConfig config = DatahubUtils.isPublicMode(runMode)
			? new ProducerConfig(endpoint, accessId, accessKey)
			: new InternalProducerConfig(endpoint, accessId, accessKey);
		config.getHttpConfig().setReadTimeout(requestTimeout);
		// The client's default compression stays unless a type was set.
		if (compressType != null) {
			config.getHttpConfig().setCompressType(compressType);
		}
		config.setEnableSchemaRegistry(enableSchemaRegistry);
		config.setUserAgent(DatahubUtils.DATAHUB_USER_AGENT);
		// registers itself on the config
		new DatahubClientProviderBuilder(config, properties, accessId, accessKey);
		clientHelper = config.getClientHelperBuilder().setProject(projectName).setTopic(topicName).build();
		// Copied into a new list because the next line sorts it in place.
		shardIds = new ArrayList<>(clientHelper.getShardManager().getShardMeta().getActiveShardIds());
		// Natural string order. This fixed order is what keeps key hashing the same across
		// subtasks.
		shardIds.sort(null);
		recordConverter.open(getRuntimeContext(), properties);
		buffer = new ArrayList<>();
		// A flush interval of zero or less disables timed flushes. Records then leave only when a
		// threshold is reached, on an explicit flush, or on close.
		if (flushInterval > 0) {
			flusher = Executors.newSingleThreadScheduledExecutor();
			// Fixed delay, not fixed rate: each run waits a full interval after the previous flush
			// returns, so runs cannot pile up behind a slow write.
			flusher.scheduleWithFixedDelay(() -> {
				try {
					flush();
				} catch (Exception e) {
					// Keeps only the first failure, which is the one the task thread reports.
					if (flushError == null) {
						flushError = e;
					}
				}
			}, flushInterval, flushInterval, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void writeRecord(T value) throws IOException {
		checkFlushError();
		// Conversion runs outside the lock so it does not hold up a timed flush. A null result
		// drops the value.
		RecordEntry record = recordConverter.convert(value);
		if (record == null) {
			return;
		}
		synchronized (this) {
			buffer.add(record);
			bufferBytes += DatahubUtils.calcRecordBytes(record);
			// Example: with the defaults, the 500th record, or the record that brings the estimate
			// to 512000 bytes, triggers a flush while the lock is still held.
			if (buffer.size() >= batchCount || bufferBytes >= batchSize) {
				flush();
			}
		}
	}

	/**
	 * Writes the buffer, grouped by shard; the buffer is emptied even when a write fails. After a
	 * failed timed flush, fails with its error, so that no checkpoint completes without its records.
	 */
	@Override
	public synchronized void flush() throws IOException {
		// When this runs on the timer after a failure, throwing again leaves the stored first
		// error unchanged.
		checkFlushError();
		if (buffer == null || buffer.isEmpty()) {
			return;
		}
		// LinkedHashMap keeps shards in first-seen order and keeps records within a shard in
		// arrival order.
		Map<String, List<RecordEntry>> byShard = new LinkedHashMap<>();
		for (RecordEntry record : buffer) {
			byShard.computeIfAbsent(route(record), k -> new ArrayList<>()).add(record);
		}
		buffer.clear();
		bufferBytes = 0;
		// Groups are written one at a time. An exception from one group leaves the loop, so the
		// remaining groups of this batch are not written.
		for (Map.Entry<String, List<RecordEntry>> entry : byShard.entrySet()) {
			write(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * A record that names its shard goes there. Records of one hash field (else primary key) value
	 * share a shard; records without one are spread.
	 */
	private String route(RecordEntry record) {
		// A shard id already set on the record is used as given, without hashing.
		if (record.getShardId() != null) {
			return record.getShardId();
		}
		String key = null;
		if (recordPropertyGetter != null) {
			key = recordPropertyGetter.getHashField(record);
			if (key == null) {
				key = recordPropertyGetter.getPrimaryKey(record);
			}
		}
		// Example: with four shards, a key whose hashCode is -7 goes to shardIds.get(floorMod(-7,
		// 4)), which is index 1. floorMod keeps negative hashes and a wrapped counter in range,
		// where % could give a negative index.
		int hash = key == null ? nextShard++ : key.hashCode();
		return shardIds.get(Math.floorMod(hash, shardIds.size()));
	}

	private void write(String shardId, List<RecordEntry> records) throws IOException {
		// One deadline covers all attempts for this group, counted from the first attempt.
		long deadline = System.currentTimeMillis() + retryTimeout;
		while (true) {
			try {
				clientHelper.getDataClient().putRecordsByShard(shardId, records);
				return;
			} catch (Exception e) {
				// Gives up when the next sleep would end past the deadline. Example: retryTimeout
				// 5000 and retryInterval 1000 allow a handful of attempts, and a retryInterval
				// larger than retryTimeout fails on the first error.
				if (System.currentTimeMillis() + retryInterval > deadline) {
					throw new IOException(String.format("Failed to write %d records to %s/%s shard %s",
						records.size(), projectName, topicName, shardId), e);
				}
				LOG.warn("Write to shard {} failed, retry in {} ms", shardId, retryInterval, e);
				try {
					Thread.sleep(retryInterval);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw new IOException(ie);
				}
			}
		}
	}

	private void checkFlushError() throws IOException {
		if (flushError != null) {
			throw new IOException("Scheduled flush failed", flushError);
		}
	}

	@Override
	public void close() throws IOException {
		// shutdown stops future timed runs but does not wait for one in progress. The synchronized
		// flush below waits for it instead.
		if (flusher != null) {
			flusher.shutdown();
		}
		try {
			flush();
			checkFlushError();
		} finally {
			// The client is closed even when the final flush fails, and set to null so a second
			// close skips it.
			if (clientHelper != null) {
				clientHelper.close();
				clientHelper = null;
			}
		}
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	public void setBatchCount(int batchCount) {
		this.batchCount = batchCount;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void setFlushInterval(int flushInterval) {
		this.flushInterval = flushInterval;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	public void setRetryTimeout(int retryTimeout) {
		this.retryTimeout = retryTimeout;
	}

	public void setCompressType(CompressType compressType) {
		this.compressType = compressType;
	}

	/** Builder used by DatahubDynamicTableSink; each setter fills the format being built. */
	public static class Builder<T> {
		/**
		 * Starts with placeholder values that each setter overwrites. build returns this same
		 * instance, so setters called after build still change it.
		 */
		private final DatahubOutputFormat<T> format =
			new DatahubOutputFormat<>(null, null, null, null, false, -1, new Configuration(), null);

		public Builder<T> setEndpoint(String endpoint) {
			format.endpoint = endpoint;
			return this;
		}

		public Builder<T> setProperties(Configuration properties) {
			format.properties = properties;
			return this;
		}

		public Builder<T> setProjectName(String projectName) {
			format.projectName = projectName;
			return this;
		}

		public Builder<T> setTopicName(String topicName) {
			format.topicName = topicName;
			return this;
		}

		public Builder<T> setAccessId(String accessId) {
			format.accessId = accessId;
			return this;
		}

		public Builder<T> setAccessKey(String accessKey) {
			format.accessKey = accessKey;
			return this;
		}

		public Builder<T> setRunMode(String runMode) {
			format.runMode = runMode;
			return this;
		}

		public Builder<T> setEnableSchemaRegistry(boolean enableSchemaRegistry) {
			format.enableSchemaRegistry = enableSchemaRegistry;
			return this;
		}

		public Builder<T> setSchemaVersion(int schemaVersion) {
			return this;
		}

		public Builder<T> setRecordConverter(RecordConverter<T, RecordEntry> recordConverter) {
			format.recordConverter = recordConverter;
			return this;
		}

		public Builder<T> setRecordPropertyGetter(RecordPropertyGetter recordPropertyGetter) {
			format.recordPropertyGetter = recordPropertyGetter;
			return this;
		}

		public Builder<T> setRetryInterval(int retryInterval) {
			format.retryInterval = retryInterval;
			return this;
		}

		public Builder<T> setRetryTimeout(int retryTimeout) {
			format.retryTimeout = retryTimeout;
			return this;
		}

		public Builder<T> setBatchCount(int batchCount) {
			format.batchCount = batchCount;
			return this;
		}

		public Builder<T> setBatchSize(int batchSize) {
			format.batchSize = batchSize;
			return this;
		}

		public Builder<T> setFlushInterval(int flushInterval) {
			format.flushInterval = flushInterval;
			return this;
		}

		public Builder<T> setCompressType(CompressType compressType) {
			format.compressType = compressType;
			return this;
		}

		public DatahubOutputFormat<T> build() {
			return format;
		}
	}
}
