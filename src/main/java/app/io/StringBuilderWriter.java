/*
 * A Writer that keeps everything written in memory in a StringBuilder, read back with toString.
 * Nothing goes anywhere else, so flush and close do nothing, and writing after close still works.
 */
package app.io;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {
    private final StringBuilder buffer;

    public StringBuilderWriter(int capacity) {
        this.buffer = new StringBuilder(capacity);
    }

    /**
     * A null string is skipped, where the base Writer's write(String) would throw.
     */
    public void write(String str) {
        if (str != null) {
            this.buffer.append(str);
        }

    }

    public void write(char[] chars, int offset, int length) {
        if (chars != null) {
            this.buffer.append(chars, offset, length);
        }

    }

    public Writer append(char c) {
        this.buffer.append(c);
        return this;
    }

    /**
     * A null sequence appends the four characters null, as StringBuilder does.
     */
    public Writer append(CharSequence sequence) {
        this.buffer.append(sequence);
        return this;
    }

    public Writer append(CharSequence sequence, int start, int end) {
        this.buffer.append(sequence, start, end);
        return this;
    }

    public void flush() {
    }

    public void close() {
    }

    public String toString() {
        return this.buffer.toString();
    }
}
