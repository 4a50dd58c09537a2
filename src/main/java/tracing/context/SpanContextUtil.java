package tracing.context;

import n7.j_2;
import n7.q_2;

/**
 * Stores and reads the current {@link n7.q_2} in a Context under a fixed key.
 */
@Deprecated
public final class SpanContextUtil {

    /**
     * Fixed key name; getSpan and withSpan must share this one key object.
     */
    private static final j7.b_2.d_2<q_2> SPAN_KEY = j7.b_2.i("opencensus-trace-span-key");

    public static q_2 getSpan(j7.b_2 context) {
        q_2 span = SPAN_KEY.a(m7.b_2.b(context, "context"));
        // Never returns null: with no span stored it falls back to j_2.e.
        return span == null ? j_2.e : span;
    }

    public static j7.b_2 withSpan(j7.b_2 context, q_2 span) {
        return m7.b_2.b(context, "context").o(SPAN_KEY, span);
    }

}
