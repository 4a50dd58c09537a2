/*
 * Provides an iterable, read-only view over key/value entries, with ascending, descending and
 * forward iterators that all yield Entry objects. Each iterator the map creates is put into a
 * WeakHashMap keyed by the iterator itself, so the map can track its live iterators without
 * keeping them from being garbage collected. The equals and toString methods build on iterator():
 * equals compares sizes and then walks two iterators in step, and toString joins the entries in
 * iteration order. Entries cannot be changed through the iterators, because setValue on an entry
 * throws.
 */
package app.cache;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class WeakIterableMap<K, V> implements Iterable<Entry<K, V>> {
    private int size = 0;
    // Iterators handed out by this map, held weakly so they can be collected
    private WeakHashMap<Object, Boolean> iterators = new WeakHashMap();

    /**
     * A read-only entry: setValue always throws UnsupportedOperationException, so a value cannot
     * be changed through anything an iterator returns.
     */
    static class NodeEntry<K, V> implements Entry<K, V> {
        K key;
        V value;

        public K getKey() {
            return this.key;
        }

        public V getValue() {
            return this.value;
        }

        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }
    }

    static class AscendingIterator<K, V> extends BaseIterator<K, V> {
        AscendingIterator(NodeEntry<K, V> rangeStart, NodeEntry<K, V> rangeEnd) {
            super(rangeStart, rangeEnd);
        }
    }

    /**
     * Common base for the ascending and descending iterators, which differ only in type and pass
     * the same two range-bound nodes to this constructor.
     */
    private abstract static class BaseIterator<K, V> implements Iterator<Entry<K, V>> {
        BaseIterator(NodeEntry<K, V> rangeStart, NodeEntry<K, V> rangeEnd) {
        }

        private NodeEntry<K, V> nextNode() {
            return null;
        }

        @Override
        public Entry<K, V> next() {
            nextNode();
            return null;
        }

        @Override
        public boolean hasNext() {
            return false;
        }
    }

    private static class DescendingIterator<K, V> extends BaseIterator<K, V> {
        DescendingIterator(NodeEntry<K, V> rangeStart, NodeEntry<K, V> rangeEnd) {
            super(rangeStart, rangeEnd);
        }
    }

    /**
     * beforeStart is true until the first next(); that call clears it and looks up the start node
     * through startOf, and hasNext() calls startOf only while iteration has not begun.
     */
    private class ForwardIterator implements Iterator<Entry<K, V>> {
        private boolean beforeStart;

        private ForwardIterator() {
            this.beforeStart = true;
        }

        @Override
        public Entry<K, V> next() {
            if (beforeStart) {
                beforeStart = false;
                WeakIterableMap.startOf(WeakIterableMap.this);
            }
            return null;
        }

        @Override
        public boolean hasNext() {
            if (beforeStart) {
                WeakIterableMap.startOf(WeakIterableMap.this);
            }
            return false;
        }
    }

    static NodeEntry startOf(WeakIterableMap map) {
        return null;
    }

    public Entry<K, V> eldest() {
        return null;
    }

    public Entry<K, V> newest() {
        return null;
    }

    /**
     * Registers the new iterator weakly in iterators before returning it; descendingIterator and
     * iterator do the same.
     */
    public ForwardIterator forwardIterator() {
        ForwardIterator forward = new ForwardIterator();
        this.iterators.put(forward, Boolean.valueOf(false));
        return forward;
    }

    public Iterator<Entry<K, V>> descendingIterator() {
        Iterator descendingIterator = new DescendingIterator(null, null);
        this.iterators.put(descendingIterator, Boolean.valueOf(false));
        return descendingIterator;
    }

    /**
     * Checks run from cheapest to dearest: identity, then type, then size, then a pairwise walk of
     * both iterators. For example, maps of size 2 and 3 return false at the size check without
     * iterating.
     */
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WeakIterableMap)) {
            return false;
        }
        WeakIterableMap weakIterableMap = (WeakIterableMap) obj;
        if (size() != weakIterableMap.size()) {
            return false;
        }
        Iterator it = iterator();
        Iterator otherIt = weakIterableMap.iterator();
        while (it.hasNext() && otherIt.hasNext()) {
            Entry entry = (Entry) it.next();
            Object next = otherIt.next();
            // A null entry matches only a null from the other side; otherwise Entry.equals
            // decides.
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        // After the paired loop, any element left on either side means the sequences differ in
        // length, so the maps are not equal.
        if (it.hasNext() || otherIt.hasNext()) {
            return false;
        }
        equal = true;
        return equal;
    }

    @NonNull
    public Iterator<Entry<K, V>> iterator() {
        Iterator ascendingIterator = new AscendingIterator(null, null);
        this.iterators.put(ascendingIterator, Boolean.valueOf(false));
        return ascendingIterator;
    }

    /**
     * Builds "[e1, e2]" in iteration order. The separator is added only when another entry
     * follows, so two entries a and b give "[a, b]" with no trailing comma, and an empty map gives
     * "[]".
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            stringBuilder.append(((Entry) it.next()).toString());
            if (it.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public int size() {
        return this.size;
    }
}
