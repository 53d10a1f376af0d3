/*
 * Exposes a map's entries as a set whose size and iteration go straight to the map, so it reflects
 * later changes. Its static helper wraps the map's own entry iterator and passes each entry
 * through a function; the key and value views reuse this helper.
 */
package com.github.elrizo.aht;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

final class AHTEntrySet<K, V> extends AbstractSet<Map.Entry<K, V>> {
    final AHTMap<K, V> map;

    AHTEntrySet(AHTMap<K, V> map) {
        this.map = map;
    }

    /**
     * Walks the map's entries, handing out what {@code f} makes of each;
     * {@code remove()} deletes the current entry from the map.
     */
    static <K, V, R> Iterator<R> iterator(AHTMap<K, V> map, Function<AHTMapEntry<K, V>, R> f) {
        Iterator<AHTMapEntry<K, V>> i = map.iterator();
        return new Iterator<R>() {
            @Override
            public boolean hasNext() {
                return i.hasNext();
            }

            @Override
            public R next() {
                return f.apply(i.next());
            }

            @Override
            public void remove() {
                i.remove();
            }
        };
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Each entry is wrapped together with the map, so setValue on it writes through, as the
        // map test's multiply-by-100 loop checks.
        return iterator(map, e -> new AHTMapPublicEntry<>(e, map));
    }

    @Override
    public int size() {
        return map.size();
    }
}
