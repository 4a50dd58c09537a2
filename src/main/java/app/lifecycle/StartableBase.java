/*
 * Base component with a started flag that start and stop set and isStarted reads. Subclasses
 * supply a Renderer built from a value of type E.
 */
package app.lifecycle;

import app.component.BaseComponent;
import app.component.LifeCycle;
import app.component.Renderer;

public abstract class StartableBase<E> extends BaseComponent implements LifeCycle {

    boolean started = false;

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void start() {
        this.started = true;
    }

    @Override
    public void stop() {
        this.started = false;
    }

    public abstract Renderer createRenderer(E e);
}
