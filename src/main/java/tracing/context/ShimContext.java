/*
 * Wraps a j7.b_2 value so it can be passed as a k_2 handle; DefaultContextManager unwraps it
 * through getContext.
 */
package tracing.context;

import n7.k_2;

/** Wraps a backing Context as a context handle. */
class ShimContext implements k_2 {

    private final j7.b_2 context;

    public ShimContext(j7.b_2 context) {
        this.context = context;
    }

    @Override
    public void b(k_2 shimContext) {
        // The argument must be a ShimContext, or the cast throws ClassCastException.
        ShimContext shim = (ShimContext) shimContext;
        context.g(shim.context);
    }

    @Override
    public k_2 a() {
        return new ShimContext(context.a());
    }

    j7.b_2 getContext() {
        return context;
    }


}
