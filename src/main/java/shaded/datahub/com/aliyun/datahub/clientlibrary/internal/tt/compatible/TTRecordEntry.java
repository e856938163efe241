/*
 * Wraps a TT message as a Datahub RecordEntry. New messages carry their payload as blob data, and
 * read records are copied through the RecordEntry copy constructor. Each setter stores one TT
 * field as a string attribute under a double-underscore key. getSchema and getData return null
 * when the record data is not of the matching kind.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.compatible;

import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.TupleRecordData;

/**
 * A TT message as a blob record; the TT fields travel as record attributes.
 */
public class TTRecordEntry extends RecordEntry {
    public TTRecordEntry(byte[] data) {
        setRecordData(new BlobRecordData(data));
    }

    private TTRecordEntry(RecordEntry record) {
        super(record);
    }

    /**
     * Copies a read record, keeping its key for acking.
     */
    public static TTRecordEntry convertFromRecordEntry(RecordEntry record) {
        return new TTRecordEntry(record);
    }

    public RecordSchema getSchema() {
        // Tuple data yields its schema, while blob data, which the byte[] constructor always sets,
        // yields null.
        return getRecordData() instanceof TupleRecordData ? ((TupleRecordData) getRecordData()).getRecordSchema() : null;
    }

    public byte[] getData() {
        return getRecordData() instanceof BlobRecordData ? ((BlobRecordData) getRecordData()).getData() : null;
    }

    public void setFilectimeInSeconds(long seconds) {
        // Seconds are scaled to milliseconds, so both filectime setters write the same attribute;
        // e.g. 12 seconds is stored as "12000".
        setFilectimeInMillis(seconds * 1000);
    }

    public void setFilectimeInMillis(long millis) {
        addAttribute("__filectime__", String.valueOf(millis));
    }

    public void setMessageLineNum(int lineNum) {
        addAttribute("__lines__", String.valueOf(lineNum));
    }

    public void setEncoding(String encoding) {
        addAttribute("__encoding__", encoding);
    }

    public void setOffset(long offset) {
        addAttribute("__offset__", String.valueOf(offset));
    }

    public void setIP(String ip) {
        addAttribute("__ip__", ip);
    }

    public void setMD5(String md5) {
        addAttribute("__md5__", md5);
    }

    public void setInode(long inode) {
        addAttribute("__inode__", String.valueOf(inode));
    }

    public void setFilename(String filename) {
        addAttribute("__filename__", filename);
    }

    public void setFileSize(long fileSize) {
        addAttribute("__filesize__", String.valueOf(fileSize));
    }

    public void setMessageSize(long messageSize) {
        addAttribute("__msgsize__", String.valueOf(messageSize));
    }
}
