/*
 * Implements a set directly on the hash tree, storing each element as its own leaf. Adding and
 * removing go through the structure's put with a function that returns the element or null. The
 * bulk operations walk the live tree, so their results reflect whatever the tree holds while it is
 * walked.
 */
package com.github.elrizo.aht;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AHTSet<T> extends AHTStructure<T> implements Set<T>, Cloneable {

    public AHTSet() {

    }

    public AHTSet(Collection<T> initial) {
        // A null element reaches key.hashCode inside put and throws NullPointerException.
        initial.forEach(e -> put(e, (k, v) -> e));
    }

    private AHTSet(AHTBranch branch) {
        super(branch);
    }

    @Override
    public void forEach(Consumer<? super T> action) {
        bulk((e) -> {
            action.accept(e);
            return true;
        });
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        // Every element is visited and each match is removed through put; the result is true if
        // any removal succeeded.
        return bulk(e -> (filter.test(e) ? remove(e) : false));
    }

    @Override
    public boolean contains(Object o) {
        if (o == null) return false;
        try {
            T t = (T) o;
            int hash = t.hashCode();
            int[] address = address(hash);
            return find(t, hash, address).preciseValue() != null;
        } catch (ClassCastException ex) {
            return false;
        }
    }

    @Override
    public Object[] toArray() {
        List<T> list = new ArrayList<>();
        forEach(list::add);
        return list.toArray();
    }

    @Override
    public <V> V[] toArray(V[] a) {
        List<T> list = new ArrayList<>();
        forEach(list::add);
        return list.toArray(a);
    }

    @Override
    public boolean add(T e) {
        Objects.requireNonNull(e);
        // The previous matching element equals e only if it was already present, so true means the
        // set grew.
        return !e.equals(put(e, (k, v) -> e).reference);
    }

    @Override
    public boolean remove(Object o) {
        try {
            T t = (T) Objects.requireNonNull(o);
            // reference is the element that was present, so a non-null result means it was
            // removed.
            return put(t, (k, v) -> null).reference != null;
        } catch (ClassCastException ex) {
            return false;
        }
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        try {
            // Marks each element of c false, then true as the tree walk finds it; duplicates in c
            // keep one mark, and an empty c gives true.
            Map<T, Boolean> map = c.stream().map(e -> (T) e).collect(Collectors.toMap(e -> e, e -> false, (a, b) -> a));
            bulk(e -> {
                return map.computeIfPresent(e, (k, v) -> true) != null; // null if not present
            });
            return map.values().stream().reduce(true, Boolean::logicalAnd);
        } catch (ClassCastException | NullPointerException ex) {
            return false;
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        try {
            // reduce consumes the whole stream, so every element is added even after one returns
            // true; a null element throws inside add, is caught, and earlier additions stay.
            return c.stream()
                    .map(e -> add(e))
                    .reduce(false, Boolean::logicalOr);
        } catch (ClassCastException | NullPointerException ex) {
            return false;
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Nulls are skipped, every other element is removed, and the result is true if any was
        // present.
        return c.stream()
                .filter(e -> e != null)
                .map(e -> remove(e))
                .reduce(false, Boolean::logicalOr);
    }

    @Override
    public Iterator<T> iterator() {
        return super.iterator();
    }

    @Override
    public AHTStructure<T> clone() {
        return new AHTSet<>(root.clone());
    }
}
