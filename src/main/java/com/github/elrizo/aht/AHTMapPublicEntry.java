/*
 * Exposes a stored entry as a Map.Entry; setValue writes through to the map with put, then updates
 * the held entry and returns the map's previous value for the key.
 */
package com.github.elrizo.aht;

import java.util.Map;

class AHTMapPublicEntry<K, V> implements Map.Entry<K, V> {
    volatile AHTMapEntry<K, V> entry;
    final AHTMap<K, V> map;

    public AHTMapPublicEntry(AHTMapEntry<K, V> entry, AHTMap<K, V> map) {
        this.entry = entry;
        this.map = map;
    }

    @Override
    public K getKey() {
        return entry.key;
    }

    @Override
    public V getValue() {
        return entry.value;
    }

    @Override
    public V setValue(V value) {
        V v = map.put(entry.key, value);
        entry = new AHTMapEntry<>(entry.key, value);
        return v;
    }
}
