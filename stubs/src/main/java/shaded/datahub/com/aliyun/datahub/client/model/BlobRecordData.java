package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: raw bytes of a BLOB record. */
public class BlobRecordData implements RecordData {
    private final byte[] data;

    public BlobRecordData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
