/*
 * Log entry that passes 0 as the first argument to LogEntryBase.
 */
package log;

public class DefaultLogEntry extends LogEntryBase {
    public DefaultLogEntry(String message, Object obj) {
        super(0, message, obj);
    }
}
