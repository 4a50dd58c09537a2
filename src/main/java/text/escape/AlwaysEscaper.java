/*
 * Writes a backslash before every character it is given, without looking at the source or the
 * index; for example, '"' is written as \".
 */
package text.escape;

/**
 * 无条件转义
 */
public class AlwaysEscaper implements CharEscaper {
    @Override
    public void escape(String source, StringBuffer buffer, char ch, int i) {
        buffer.append("\\");
        buffer.append(ch);
    }
}
