/*
 * Walks a branch tree depth first and hands out one stored element per get call, returning null
 * once every slot has been visited. The route and address arrays act as a stack of the branches
 * being scanned and of the next slot index in each, so each call resumes where the last one
 * stopped.
 */
package com.github.elrizo.aht;

import java.util.function.Supplier;

final class AHTArrayStructureWalker<T> implements Supplier<T> {
    AHTBranch[] route = new AHTBranch[AHTPointer.LEVEL_COUNT];
    int[] address = new int[AHTPointer.LEVEL_COUNT];
    int level = 0;

    AHTArrayStructureWalker(AHTBranch root) {
        route[0] = root;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        while (level >= 0) {
            int p = address[level];
            AHTBranch branch = route[level];
            while (p < AHTPointer.LEVEL_LENGTH) {
                Object o = branch.array.get(p);
                if (o instanceof AHTBranch) {
                    address[level] = p + 1;
                    branch = route[++level] = (AHTBranch) o;
                    p = address[level] = 0;
                } else if (o != null) {
                    address[level] = p + 1;
                    return (T) o;
                } else {
                    p++;
                }
            }
            level--;
        }
        return null;
    }
}
