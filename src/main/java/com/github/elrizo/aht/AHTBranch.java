/*
 * Holds one tree node, a fixed array of 256 atomic slots, each null, a stored element or a child
 * branch.
 */
package com.github.elrizo.aht;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class AHTBranch implements Cloneable {
    final AtomicReferenceArray array;

    AHTBranch() {
        array = new AtomicReferenceArray<>(AHTPointer.LEVEL_LENGTH);
    }

    /**
     * Shares the given branch's array instead of copying it, so the new object is a fresh identity
     * over the same slots.
     */
    AHTBranch(AHTBranch previous) {
        this.array = previous.array;
    }

    boolean isEmpty() {
        for (int i = 0; i < AHTPointer.LEVEL_LENGTH; i++) {
            if (array.get(i) != null) return false;
        }
        return true;
    }

    @Override
    public AHTBranch clone() {
        AHTBranch instance = new AHTBranch();
        for (int i = 0; i < AHTPointer.LEVEL_LENGTH; i++) {
            Object o = array.get(i);
            if (o instanceof AHTBranch) {
                instance.array.set(i, ((AHTBranch) o).clone());
            } else if (o != null) {
                instance.array.set(i, o);
            }
        }
        return instance;
    }
}
