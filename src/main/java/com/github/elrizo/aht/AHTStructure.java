/*
 * Stores elements in a four-level tree of 256-slot branches indexed by the bytes of each element's
 * hash, the first byte choosing the root slot. A lookup descends until it meets a non-branch slot.
 * A write computes the new slot content from the matched element and installs it by
 * compare-and-set, starting over from the root if the slot or its parent changed. When two
 * different hashes meet in one slot, relocate builds the deeper branches that separate them.
 */
package com.github.elrizo.aht;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

class AHTStructure<T> implements Cloneable {
    volatile AHTBranch root;

    public AHTStructure() {
        root = new AHTBranch();
    }

    public AHTStructure(AHTBranch root) {
        this.root = root;
    }

    /**
     * Follows address one level at a time from the root and stops at the first slot that is null
     * or holds an element; address is kept in the returned pointer as given.
     */
    final AHTPointer<T> find(T key, int keyHash, int[] address) {
        AHTBranch branch = root;
        int level = 0;
        Object object = null;
        AHTBranch[] route = new AHTBranch[AHTPointer.LEVEL_COUNT];
        while (level < AHTPointer.LEVEL_COUNT) {
            route[level] = branch;
            int pos = address[level];
            object = branch.array.get(pos);
            if (object instanceof AHTBranch) {
                branch = (AHTBranch) object;
                level++;
            } else {
                break;
            }
        }
        assert (level < AHTPointer.LEVEL_COUNT) : "cannot reach here!";
        int refHash = object == null ? 0 : hash((T) object);
        boolean precise = object == null ? false : object.equals(key);
        return new AHTPointer<>((T) object, level, keyHash, refHash, address, route, precise);
    }

    int hash(Object o) {
        return o.hashCode();
    }

    /**
     * Splits the hash into its four bytes, most significant first, and shifts each into 0..255;
     * for example 0x01020304 gives 129, 130, 131, 132.
     */
    final int[] address(int hash) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.putInt(hash);
        int[] array = new int[AHTPointer.LEVEL_COUNT];
        for (int i = 0;i<AHTPointer.LEVEL_COUNT;i++) {
            array[i] = buffer.get(i) - Byte.MIN_VALUE; // shifts the signed byte into 0..255
        }
        return array;
    }

    final AHTPutResult<T> put(T key, BiFunction<T, T, T> func) {
        int hash = key.hashCode();
        int[] address = address(hash);
        while (true) {
            AHTPointer<T> ptr = find(key, hash, address);
            T ref = ptr.preciseValue();
            T val = func.apply(key, ref);
            Object target = val;
            boolean clean = false;
            // An identical result means the function keeps the slot as is, so nothing is written.
            if (ref == val) {
                return new AHTPutResult<>(key, ref, val, ptr);
            }
            boolean stale = !ptr.markAndCheck();
            if (!stale) {
                if (val == null) {
                    clean = true;
                } else if (ptr.ref == null) {
                    // empty slot: val is stored directly
                } else if (ptr.refHash == ptr.keyHash) {
                    // Same full hash, so the new element overwrites the slot in place.
                    assert(ptr.precise);
                } else {
                    assert(ptr.level < AHTPointer.LEVEL_COUNT);
                    // Different hashes sharing this slot: build a subtree one level down that
                    // holds both the old element and val.
                    target = relocate(ptr, val, address(ptr.refHash), ptr.level + 1);
                }
            }
            if (!stale && ptr.compareAndSet(target)) {
                if (clean) ptr.clean();
                return new AHTPutResult<>(key, ref, val, ptr);
            }
        }
    }

    /**
     * Descends while both addresses pick the same slot, chaining single-entry branches; for hashes
     * 0x01020304 and 0x01020399 met at level 0, levels 1 and 2 agree on 130 and 131, and level 3
     * splits them into slots 132 and 25.
     */
    final AHTBranch relocate(AHTPointer<T> ptr, T val, int[] refAddress, int level) {
        int pos1 = refAddress[level];
        int pos2 = ptr.address[level];
        if (pos1 == pos2) {
            assert(level < AHTPointer.LEVEL_COUNT - 1);
            AHTBranch b = new AHTBranch();
            Object b2 = relocate(ptr, val, refAddress, level + 1);
            b.array.set(pos1, b2);
            return b;
        } else {
            AHTBranch b = new AHTBranch();
            b.array.set(pos1, ptr.ref);
            b.array.set(pos2, val);
            return b;
        }
    }

    Iterator<T> iterator() {
        return new BufferingIterator<>(new AHTArrayStructureWalker(root), this);
    }

    final boolean bulk(Predicate<T> predicate) {
        return bulk(predicate, false);
    }

    final boolean bulk(Predicate<T> predicate, boolean earlyExit) {
        Iterator<T> i = iterator();
        boolean result = false;
        if (earlyExit) {
            // Stops after the first element the predicate accepts.
            while (!result && i.hasNext()) {
                T t = i.next();
                result |= predicate.test(t);
            }
        } else {
            while (i.hasNext()) {
                T t = i.next();
                result |= predicate.test(t);
            }
        }
        return result;
    }

    public final boolean isEmpty() {
        return root.isEmpty();
    }

    public void clear() {
        root = new AHTBranch();
    }

    public final int size() {
        Supplier<T> s = new AHTArrayStructureWalker<>(root);
        int size = 0;
        while (s.get() != null) size++;
        return size;
    }

    @Override
    public AHTStructure<T> clone() {
        return new AHTStructure<>(root.clone());
    }

}
