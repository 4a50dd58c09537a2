/*
 * Holds items in a LinkedList and exposes only clearing it and reading its size.
 */
package app.geo;

import java.util.LinkedList;

public class RecentList<T> {
    private int capacity = 50;
    private LinkedList<T> items = new LinkedList();

    public void clear() {
        this.items.clear();
    }

    public int size() {
        return this.items.size();
    }
}
