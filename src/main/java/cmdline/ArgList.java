/*
 * Gathers items into one ArrayList, and addSpread appends every element of an object array in
 * order.
 */
package cmdline;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects command line items, single ones and whole arrays.
 */
public final class ArgList {
    public final ArrayList items;

    public ArgList(int capacity) {
        this.items = new ArrayList(capacity);
    }

    public final void addSpread(Object array) {
        // A primitive array fails this cast with ClassCastException.
        Object[] elements = (Object[]) array;
        this.items.ensureCapacity(this.items.size() + elements.length);
        Collections.addAll(this.items, elements);
    }
}
