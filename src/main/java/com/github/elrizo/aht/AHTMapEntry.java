/*
 * Holds a fixed key-value pair whose equality and hash depend on the key alone, so entries with
 * equal keys match whatever their values.
 */
package com.github.elrizo.aht;

final class AHTMapEntry<K, V> {
    final K key;
    final V value;

    AHTMapEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AHTMapEntry && key.equals(((AHTMapEntry) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
