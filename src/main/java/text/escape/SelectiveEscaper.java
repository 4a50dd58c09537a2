/*
 * Writes a backslash before the character only when that character does not occur anywhere in
 * source; for example, with source "abc", 'a' is written as a and '"' is written as \". The index
 * argument is unused.
 */
package text.escape;

/**
 *
 * 选择性转义
 */
public class SelectiveEscaper implements CharEscaper {
    @Override
    public void escape(String source, StringBuffer buffer, char ch, int i) {
        if (source.indexOf(ch) < 0) {
            buffer.append("\\");
        }
        buffer.append(ch);
    }
}
