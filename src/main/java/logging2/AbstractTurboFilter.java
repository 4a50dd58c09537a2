package logging2;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import logcore.BaseComponent;
import logcore.Renderer;
import logcore.LifeCycle;

import org.slf4j.Marker;

/**
 * Subclasses supply decide(). The lifecycle here is only a flag, with no other side effects.
 */
public abstract class AbstractTurboFilter extends BaseComponent implements LifeCycle {

    /**
     * Starts false. Only start() and stop() change it.
     */
    boolean start = false;

    /**
     * Make a decision according to the parameters.
     * @return the {@link Renderer} that best mirrors the filter decision.
     */
    abstract public Renderer decide(Marker marker, Logger logger, Level level, String format, Object[] params, Throwable t);

    @Override
    public boolean isStarted() {
        return start;
    }

    @Override
    public void start() {
        start = true;
    }

    @Override
    public void stop() {
        start = false;
    }
}
