/*
 * Keeps elements in a backing ArrayList with its own size counter. add inserts and raises both
 * size and modCount, and once readOnly is set any further add throws. EMPTY is frozen in the
 * static block, so adding to it always fails.
 */
package builders;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * A list that is filled, then frozen by setting readOnly; EMPTY is the shared frozen empty list.
 */
public final class BuiltList extends AbstractList {
    public static final BuiltList EMPTY = new BuiltList(0);

    static {
        EMPTY.readOnly = true;
    }

    public final ArrayList items;
    public int size;
    public boolean readOnly;

    public BuiltList(int capacity) {
        this.items = new ArrayList(capacity);
    }

    public final void checkMutable() {
        if (this.readOnly) {
            throw new UnsupportedOperationException("read-only list");
        }
    }

    @Override
    public final Object get(int index) {
        return this.items.get(index);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final void add(int index, Object element) {
        checkMutable();
        this.items.add(index, element);
        this.size++;
        // Raising modCount lets iterators inherited from AbstractList fail fast when the list
        // changes under them.
        this.modCount++;
    }
}
