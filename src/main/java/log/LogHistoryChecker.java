/*
 * Answers questions about past log records in a host's log store: whether any record at or after a
 * time has a given level and a message starting with a pattern, or what the highest level was.
 * Each query first narrows the records to those at or after the timestamp with filterSince, then
 * scans them in store order. The store reference is taken once in the constructor.
 */
package log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 日志检查器
 */
public class LogHistoryChecker {
    LogStore store;

    public LogHistoryChecker(host.LogHost logHost) {
        this.store = logHost.getLogStore();
    }

    /**
     * 该宿主的存储器是否注册了输出端
     */
    public static boolean hasEntries(host.LogHost logHost) {
        LogStore store = logHost.getLogStore();
        // Returns true only when the store exists and has at least one registered sink; a null
        // sink list counts as none.
        if (store == null) {
            return false;
        } else {
            List<LogSink> sinks = store.getSinks();
            if (sinks != null && sinks.size() != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 过滤
     */
    public static List<LogRecord> filterSince(List<LogRecord> entryList, long newerThanTML) {
        List<LogRecord> filteredEntries = new ArrayList();
        Iterator iterator = entryList.iterator();

        while (iterator.hasNext()) {
            LogRecord logEntry = (LogRecord) iterator.next();
            // The bound is inclusive and record order is kept; the input list is left unchanged.
            if (logEntry.getTimestamp() >= newerThanTML) {
                filteredEntries.add(logEntry);
            }
        }

        return filteredEntries;
    }

    /**
     * 指定的时间时候有指定的错误
     */
    public boolean hasMatchingEntry(long newerThanTML, int level, String pattern) {
        List<LogRecord> recordList = store.getRecords();
        recordList = filterSince(recordList, newerThanTML);
        // The pattern is compiled on each call, and lookingAt needs a match only at the start of
        // the message: XML_PARSING matches "XML_PARSING failed" but not "bad XML_PARSING".
        Pattern patrn = Pattern.compile(pattern);
        Iterator iterator = recordList.iterator();

        LogRecord entry;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            entry = (LogRecord) iterator.next();
        } while (level != entry.getLevel() || !patrn.matcher(entry.getMessage()).lookingAt());

        return true;
    }

    /**
     * 最大的错误等级
     */
    public int maxLevelSince(long newerThanTML) {
        // Starting at 0 means an empty window, or one whose records all have level 0 or below,
        // returns 0.
        int currentMax = 0;
        List<LogRecord> entryList = store.getRecords();
        entryList = filterSince(entryList, newerThanTML);
        Iterator iterator = entryList.iterator();

        while (iterator.hasNext()) {
            LogRecord logEntry = (LogRecord) iterator.next();
            if (logEntry.getLevel() > currentMax) {
                currentMax = logEntry.getLevel();
            }
        }

        return currentMax;
    }

    /**
     * 是否有xml格式错误
     */
    public boolean hasXmlParsingError(long newerThanTML) {
        // Looks for level 2 records whose message starts with XML_PARSING.
        return hasMatchingEntry(newerThanTML, 2, "XML_PARSING");
    }

    /**
     * XML格式清理
     */
    public boolean isXmlParsingClear(long newerThanTML) {
        return !hasXmlParsingError(newerThanTML);
    }
}
