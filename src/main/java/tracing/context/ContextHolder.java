/*
 * Static entry point for reading the current trace context and for getting or attaching a span.
 * Every call is delegated to one l_2 manager chosen when the class loads.
 */
package tracing.context;

import java.util.logging.Level;
import java.util.logging.Logger;

import n7.k_2;
import n7.l_2;
import n7.q_2;

public class ContextHolder {

    private static final Logger logger = Logger.getLogger(ContextHolder.class.getName());
    /**
     * Resolved once during class initialisation, using the loader that loaded l_2.
     */
    private static final l_2 manager = loadManager(l_2.class.getClassLoader());

    /**
     * Loads the OpenTelemetry shim manager class by name and passes it, with l_2.class, to
     * m7.a_2.a. Only ClassNotFoundException triggers the fallback, which is logged at FINE.
     */
    private static l_2 loadManager(ClassLoader classLoader) {
        try {
            return m7.a_2.a(
                    Class.forName(
                            "io.opentelemetry.opencensusshim.OpenTelemetryContextManager",
                            true, classLoader),
                    l_2.class);
        } catch (ClassNotFoundException e) {
            logger.log(
                    Level.FINE,
                    "Couldn't load full implementation for OpenTelemetry context manager, now loading original implementation.",
                    e);
            return new DefaultContextManager();
        }
    }

    private ContextHolder() {}

    /** @see l_2#c() */
    public static k_2 currentContext() {
        return manager.c();
    }

    /** @see l_2#b(k_2) */
    public static q_2 getSpan(k_2 context) {
        return manager.b(context);
    }

    /** @see l_2#a(k_2, q_2) */
    public static k_2 withSpan(k_2 context, q_2 span) {
        return manager.a(context, span);
    }
}
