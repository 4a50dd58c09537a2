package tracing.context;

import n7.k_2;
import n7.l_2;
import n7.q_2;

/** Context manager that keeps the span in a ShimContext. */
public class DefaultContextManager implements l_2 {

    /**
     * Protected still allows ContextHolder in this package to build the fallback.
     */
    protected DefaultContextManager() {}

    // Handles passed in are expected to be ShimContext instances created by wrap().
    private static j7.b_2 unwrap(k_2 context) {
        // A handle from another manager throws ClassCastException here.
        return ((ShimContext) context).getContext();
    }

    /**
     * Allocates a new ShimContext per call, so handles cannot be compared by identity.
     */
    private static k_2 wrap(j7.b_2 context) {
        return new ShimContext(context);
    }

    @Override
    public k_2 a(k_2 context, q_2 span) {
        return wrap(SpanContextUtil.withSpan(unwrap(context), span));
    }

    @Override
    public q_2 b(k_2 context) {
        return SpanContextUtil.getSpan(unwrap(context));
    }

    @Override
    public k_2 c() {
        return wrap(j7.b_2.f());
    }
}
