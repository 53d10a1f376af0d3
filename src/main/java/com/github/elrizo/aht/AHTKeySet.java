/*
 * Presents a map's keys as a live set: size comes from the map, and iteration, including remove,
 * uses the shared entry iterator helper.
 */
package com.github.elrizo.aht;

import java.util.AbstractSet;
import java.util.Iterator;

final class AHTKeySet<K> extends AbstractSet<K> {
    final AHTMap<K, ?> map;

    AHTKeySet(AHTMap<K, ?> map) {
        this.map = map;
    }

    @Override
    public Iterator<K> iterator() {
        return AHTEntrySet.iterator(map, e -> e.key);
    }

    @Override
    public int size() {
        return map.size();
    }
}
