/*
 * Base for groups whose totalCount is the subclass's itemCount plus one when enabled; for example,
 * an enabled group with 3 items gives 4.
 */
package app.model;

public abstract class CountedItem {
    private boolean enabled;

    public CountedItem(boolean enabled) {
        this.enabled = enabled;
    }

    public final int totalCount() {
        return itemCount() + (enabled ? 1 : 0);
    }

    public abstract int itemCount();

    public boolean isEnabled() {
        return enabled;
    }
}
