package com.alibaba.ververica.connectors.common.source;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.flink.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for connector-common's source helpers. */
public class SourceUtils {

    private static final Logger LOG = LoggerFactory.getLogger(SourceUtils.class);

    /** Positions 0..totalPartitionCount-1 whose value modulo the subtask count is this subtask's index. */
    public static List<Integer> modAssign(
            String sourceName, int numberOfParallelSubTasks, int indexOfThisSubTask, int totalPartitionCount) {
        List<Integer> assigned = new ArrayList<>();
        for (int i = indexOfThisSubTask; i < totalPartitionCount; i += numberOfParallelSubTasks) {
            assigned.add(i);
        }
        LOG.info("{}: subtask {}/{} reads partitions {} of {}", sourceName, indexOfThisSubTask,
                numberOfParallelSubTasks, assigned, totalPartitionCount);
        return assigned;
    }

    /**
     * Epoch millis of the whole text read with the pattern in the JVM's time zone; trailing text
     * is an error. A blank text means no time given and yields Long.MAX_VALUE.
     */
    public static long parseDateString(String pattern, String text) throws ParseException {
        if (StringUtils.isNullOrWhitespaceOnly(text)) {
            return Long.MAX_VALUE;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text.trim(), position);
        if (date == null || position.getIndex() != text.trim().length()) {
            throw new ParseException("Unparseable date: " + text, Math.max(position.getErrorIndex(), position.getIndex()));
        }
        return date.getTime();
    }
}
