/*
 * Log sink that writes each record to a PrintStream supplied by the subclass, but only between
 * start and stop. start also replays records from the host's log store that are younger than
 * intervalMillis, so entries logged just before the sink started still get printed. Each printed
 * entry is the optional prefix followed by the record as formatted by LogFormatter.
 */
package log;

import component.BaseComponent;
import component.LifeCycle;
import printer.LogFormatter;

import java.io.PrintStream;

public abstract class AbstractPrintLogger extends BaseComponent implements LogSink, LifeCycle {
    boolean enabled = false;
    long intervalMillis = 300L;
    String prefix;

    /**
     * With the default 300 ms: now 10000 and record 9800 gives 200, printed; record 9650 gives
     * 350, skipped.
     */
    private boolean isRecent(long tml, long logTml) {
        return tml - logTml < intervalMillis;
    }

    private void printEntry(LogRecord logRecord) {
        StringBuilder logTextBuilder = new StringBuilder();
        if (prefix != null) {
            logTextBuilder.append(prefix);
        }
        LogFormatter.appendRecord(logTextBuilder, "", logRecord);
        // createPrinter is called again for every entry.
        createPrinter().print(logTextBuilder);
    }

    private void printRecentEntries() {
        // Without a host there is nothing to replay.
        if (logHost == null) {
            return;
        }
        LogStore logStore = logHost.getLogStore();
        long tml = System.currentTimeMillis();

        for (LogRecord logRecord : logStore.getRecords()) {
            if (isRecent(tml, logRecord.getTimestamp())) {
                printEntry(logRecord);
            }
        }
    }

    protected abstract PrintStream createPrinter();

    /**
     * @return 如果已经启动
     */
    @Override
    public boolean isStarted() {
        return enabled;
    }

    @Override
    public void onRecord(LogRecord logRecord) {
        if (!enabled) {
            return;
        }

        printEntry(logRecord);
    }

    @Override
    public void start() {
        enabled = true;
        // A zero or negative interval turns off the replay.
        if (intervalMillis > 0) {
            printRecentEntries();
        }
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        enabled = false;
    }
}
