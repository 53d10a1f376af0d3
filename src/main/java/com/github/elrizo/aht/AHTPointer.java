/*
 * Records where a lookup ended: the element found, the tree depth, both hashes, the slot address
 * per level and the branches passed through. The structure's put uses it to guard the parent slot
 * first and then swap the found slot by compare-and-set. After a removal it prunes branches left
 * empty, from the bottom up.
 */
package com.github.elrizo.aht;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class AHTPointer<T> {
    static final int LEVEL_COUNT = 4;
    static final int LEVEL_LENGTH = 256;

    final T ref;
    final int level;
    final int refHash;
    final int keyHash;
    final int[] address;
    final AHTBranch[] route;
    final boolean precise;

    AHTPointer(T ref, int level, int keyHash, int refHash, int[] address, AHTBranch[] route, boolean precise) {
        this.ref = ref;
        this.level = level;
        this.keyHash = keyHash;
        this.refHash = refHash;
        this.address = address;
        this.route = route;
        this.precise = precise;
    }

    /**
     * Returns the found element only when it equals the searched key; null means the slot is empty
     * or holds another element.
     */
    T preciseValue() {
        return precise ? ref : null;
    }

    /**
     * Replaces the branch holding the pointer's slot in its parent with a new
     * branch sharing the same array, so that concurrent changes of the parent
     * slot make each other's compare-and-set fail.
     *
     * @return false if the parent slot no longer holds a branch.
     */
    boolean markAndCheck() {
        int l = level - 1;
        if (l >= 0) {
            AtomicReferenceArray array = route[l].array;
            AHTBranch current;
            AHTBranch next;
            int pos = address[l];
            do {
                Object known = array.get(pos);
                if (known instanceof AHTBranch) {
                    current = (AHTBranch) known;
                    next = new AHTBranch(current);
                } else {
                    return false;
                }
            } while (!array.compareAndSet(pos, current, next));
            route[level] = next;
        }
        return true;
    }

    void clean() {
        // A slot in the root has no parent branch to prune.
        if (level < 1) return;
        int level = this.level;
        boolean success;
        do {
            success = false;
            int l = level - 1;
            AHTBranch parent = route[l];
            int pos = address[l];
            AtomicReferenceArray array = parent.array;
            AHTBranch current;
            do {
                Object o = array.get(pos);
                if (o instanceof AHTBranch) {
                    current = (AHTBranch) o;
                } else {
                    break;
                }
            } while (current.isEmpty() && !(success = array.compareAndSet(pos, current, null)));
            level--;
        } while (success && level >= 1);
    }

    boolean compareAndSet(Object result) {
        // Fails if the slot no longer holds ref, so a writer that raced past the lookup makes put
        // search again.
        return route[level].array.compareAndSet(address[level], ref, result);
    }
}
