package text.escape;

/**
 * Appends ch to buffer, with or without a leading backslash as each implementation decides.
 */
public interface CharEscaper {
    /**
     * @param source 输入源字符串, 不能为空
     * @param buffer 输出目标缓冲区, 不能为空
     * @param ch 需要转义的字符
     */
    void escape(String source, StringBuffer buffer, char ch, int i);
}
