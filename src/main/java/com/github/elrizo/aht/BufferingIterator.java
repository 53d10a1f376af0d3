/*
 * Iterates by keeping one element fetched ahead from the tree walker in its atomic reference, so
 * hasNext only checks whether that buffer is non-null. next swaps in the following element and
 * returns the buffered one, and remove deletes the last returned element through put.
 */
package com.github.elrizo.aht;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

final class BufferingIterator<T> extends AtomicReference<T> implements Iterator<T> {
    final AHTArrayStructureWalker<T> supplier;
    final AHTStructure<T> structure;
    volatile T current;

    BufferingIterator(AHTArrayStructureWalker<T> supplier, AHTStructure<T> structure) {
        super(Objects.requireNonNull(supplier).get());
        this.supplier = supplier;
        this.structure = structure;
    }

    @Override
    public boolean hasNext() {
        return get() != null;
    }

    @Override
    public T next() {
        current = getAndSet(supplier.get());
        if (current == null) throw new NoSuchElementException();
        return current;
    }

    @Override
    public void remove() {
        if (current == null) throw new IllegalStateException();
        structure.put(current, (k, v) -> null);
    }
}
