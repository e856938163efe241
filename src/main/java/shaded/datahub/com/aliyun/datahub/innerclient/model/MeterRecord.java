/*
 * Holds one block of metering counters as longs: active time, storage, bytes read and written,
 * read and write counts, connector data size, and the start and end of the queried window. Jackson
 * fills each field from its capitalized JSON key. An absent key leaves its field at 0, so a real
 * zero cannot be told apart from a missing value. Implementing Serializable lets records be stored
 * with Java serialization. The fixed serialVersionUID keeps records that were already serialized
 * readable after compatible changes to the class.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.io.Serializable;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <h1>MeterRecord</h1>
 * <p>
 * 目前用户的计量信息直接以json格式返回，待json格式细节定后，再确定细节，建议按照下面json格式获取
 * </p>
 * <code>
 * <p>
 * {
 * "ActiveTime" : 1000,            // 有效时间，单位ms
 * "Storage" : 1000,               // 存储量，单位byte
 * "ReadDataSize" : 200,           // 读取数据量，单位byte
 * "WriteDataSize" : 200,          // 写入数据量，单位byte
 * "ReadTimes" : 22,               // 读取次数
 * "WriteTimes" : 22,              // 写入次数
 * "ConnectorDataSize" : 100,      // 流入ODPS数据量，单位byte
 * "StartTime" : 12,               // 查询的起始时间，单位ms
 * "EndTime" : 1222                // 查询的结束时间，单位ms
 * }
 * </p>
 * </code>
 */
public class MeterRecord implements Serializable {
    /**
     * Changing this number makes previously serialized MeterRecord objects fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 7601713634445479291L;
    /**
     * <h1>ActiveTime</h1>
     * <p>
     * 总用时，单位是ms
     * </p>
     */
    @JsonProperty(value = "ActiveTime")
    private long activeTime;

    /**
     * <h1>Storage</h1>
     * <p>
     * 存储量大小，单位是byte
     * </p>
     */
    @JsonProperty(value = "Storage")
    private long storage;

    /**
     * <h1>ReadDataSize</h1>
     * <p>
     * 读取数据量，单位是byte
     * </p>
     */
    @JsonProperty(value = "ReadDataSize")
    private long readDataSize;

    /**
     * <h1>WriteDataSize</h1>
     * <p>
     * 写入数据量，单位是byte
     * </p>
     */
    @JsonProperty(value = "WriteDataSize")
    private long writeDataSize;

    /**
     * <h1>ReadTimes</h1>
     * <p>
     * 读取次数
     * </p>
     */
    @JsonProperty(value = "ReadTimes")
    private long readTimes;


    /**
     * <h1>WriteTimes</h1>
     * <p>
     * 写入次数
     * </p>
     */
    @JsonProperty(value = "WriteTimes")
    private long writeTimes;

    /**
     * <h1>ConnectorDataSize</h1>
     * <p>
     * 流入ODPS数据量，单位byte
     * </p>
     */
    @JsonProperty(value = "ConnectorDataSize")
    private long connectorDataSize;


    /**
     * <h1>StartTime</h1>
     * <p>
     * 查询的起始时间
     * </p>
     */
    @JsonProperty(value = "StartTime")
    private long startTime;

    /**
     * <h1>EndTime</h1>
     * <p>
     * 查询的结束时间
     * </p>
     */
    @JsonProperty(value = "EndTime")
    private long endTime;

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public long getStorage() {
        return storage;
    }

    public void setStorage(long storage) {
        this.storage = storage;
    }

    public long getReadDataSize() {
        return readDataSize;
    }

    public void setReadDataSize(long readDataSize) {
        this.readDataSize = readDataSize;
    }

    public long getWriteDataSize() {
        return writeDataSize;
    }

    public void setWriteDataSize(long writeDataSize) {
        this.writeDataSize = writeDataSize;
    }

    public long getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(long readTimes) {
        this.readTimes = readTimes;
    }

    public long getWriteTimes() {
        return writeTimes;
    }

    public void setWriteTimes(long writeTimes) {
        this.writeTimes = writeTimes;
    }

    public long getConnectorDataSize() {
        return connectorDataSize;
    }

    public void setConnectorDataSize(long connectorDataSize) {
        this.connectorDataSize = connectorDataSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
