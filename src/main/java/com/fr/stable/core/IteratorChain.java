package com.fr.stable.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Goes through several iterators one after the other as one; null iterators are skipped.
 */
public class IteratorChain implements Iterator {

    private final Iterator[] iterators;
    private int index;
    private Iterator last;

    public IteratorChain(Iterator[] iterators) {
        // The array is kept as given, not copied.
        this.iterators = iterators == null ? new Iterator[0] : iterators;
    }

    public boolean hasNext() {
        // index only moves forward past null or exhausted iterators. Once it is past the end,
        // hasNext stays false.
        for (; index < iterators.length; index++) {
            if (iterators[index] != null && iterators[index].hasNext()) {
                return true;
            }
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // hasNext has just left index at an iterator that still has elements.
        last = iterators[index];
        return last.next();
    }

    /** Removes the element last given, from the iterator that gave it. */
    public void remove() {
        // last is not cleared afterwards, so a second remove goes to the same source iterator,
        // which decides whether to throw.
        if (last == null) {
            throw new IllegalStateException();
        }
        last.remove();
    }
}
