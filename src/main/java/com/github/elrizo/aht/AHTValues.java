/*
 * Presents a map's values as a live collection rather than a set; size comes from the map, and
 * iteration and removal use the shared entry iterator.
 */
package com.github.elrizo.aht;

import java.util.AbstractCollection;
import java.util.Iterator;

final class AHTValues<V> extends AbstractCollection<V> {
    final AHTMap<?, V> map;

    AHTValues(AHTMap<?, V> map) {
        this.map = map;
    }

    @Override
    public Iterator<V> iterator() {
        return AHTEntrySet.iterator(map, e -> e.value);
    }

    @Override
    public int size() {
        return map.size();
    }
}
