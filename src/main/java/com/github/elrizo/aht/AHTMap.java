/*
 * Implements a concurrent map by storing each key and value together as one entry element in the
 * inherited hash tree. Every write goes through the structure's put with a function that gets the
 * matched stored entry or null and returns the entry to keep, or null to remove it. The public
 * methods differ only in that function and in which field of the put result they read. Null keys
 * and values are rejected with NullPointerException.
 */
package com.github.elrizo.aht;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class AHTMap<K, V> extends AHTStructure<AHTMapEntry<K, V>> implements ConcurrentMap<K, V>, Cloneable {
    final AHTKeySet<K> keySet = new AHTKeySet<>(this);
    final AHTValues<V> values = new AHTValues<>(this);
    final AHTEntrySet<K, V> entrySet = new AHTEntrySet<>(this);

    public AHTMap() {

    }

    public AHTMap(Map<K, V> map) {
        // Copies every entry through put, throwing NullPointerException on the first null key or
        // value; entries copied before that stay in the map.
        map.entrySet().stream()
                .map(e -> new AHTMapEntry<>(Objects.requireNonNull(e.getKey()), Objects.requireNonNull(e.getValue())))
                .forEach(e -> put(e, (k, v) -> e));
    }

    private AHTMap(AHTBranch root) {
        super(root);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        AHTMapEntry<K, V> e = new AHTMapEntry<>(Objects.requireNonNull(key), Objects.requireNonNull(value));
        // Keeps the stored entry if one matched, otherwise inserts e; reference is the previously
        // matched entry, so the result is its value, or null when the key was absent.
        AHTMapEntry<K, V> r = put(e, (k, v) -> (v == null ? e : v)).reference;
        return r == null ? null : r.value;
    }

    @Override
    public boolean remove(Object key, Object value) {
        AHTMapEntry<K, V> e;
        try {
            e = new AHTMapEntry<>((K) Objects.requireNonNull(key), (V) Objects.requireNonNull(value));
        } catch (ClassCastException ex) {
            return false;
        }
        // Removes only when the stored entry's key and value both equal the arguments; otherwise
        // the function returns the same entry, so put sees no change and returns early.
        e = put(e, (k, v) -> (v == null ? v : (v.key.equals(key) && v.value.equals(value) ? null : v))).reference;
        // True only when the entry that was present matched both key and value, which is exactly
        // when it was removed.
        return (e == null ? false : (e.key.equals(key) && e.value.equals(value)));
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        Objects.requireNonNull(newValue);
        AHTMapEntry<K, V> e = new AHTMapEntry<>(Objects.requireNonNull(key), Objects.requireNonNull(oldValue));
        // Swaps in a new entry only when the stored entry holds oldValue; an absent key stays
        // absent because null is returned for null.
        e = put(e, (k, v) -> (v == null ? v : (v.key.equals(key) && v.value.equals(oldValue)) ? new AHTMapEntry<>(key, newValue) : v)).reference;
        return (e == null ? false : (e.key.equals(key) && e.value.equals(oldValue)));
    }

    @Override
    public V replace(K key, V value) {
        AHTMapEntry<K, V> e = new AHTMapEntry<>(Objects.requireNonNull(key), Objects.requireNonNull(value));
        // Replaces only an existing mapping; for an absent key the function returns null and
        // nothing is stored.
        e = put(e, (k, v) -> (v == null ? v : v.key.equals(key) ? new AHTMapEntry<>(key, value) : v)).reference;
        return (e == null ? null : e.value);
    }

    @Override
    public boolean containsKey(Object object) {
        try {
            K key = (K) Objects.requireNonNull(object);
            AHTMapEntry<K, V> e = new AHTMapEntry<>(key, null);
            int hash = key.hashCode();
            int[] address = address(hash);
            // precise is true only when the slot reached by the key's hash address holds an
            // element equal to the probe.
            return find(e, hash, address).precise;
        } catch (ClassCastException ex) {
            return false;
        }
    }

    @Override
    public boolean containsValue(Object object) {
        if (object == null) return false;
        try {
            V value = (V) object;
            // Scans entries in tree order and stops at the first equal value, so the cost grows
            // with the map size.
            return bulk((e) -> e.value.equals(value), true);
        } catch (ClassCastException ex) {
            return false;
        }
    }

    @Override
    public V get(Object key) {
        K k;
        try {
            k = (K) Objects.requireNonNull(key);
        } catch (ClassCastException ex) {
            return null;
        }
        int hash = hash(k);
        int[] address = address(hash);
        AHTPointer<AHTMapEntry<K, V>> p = find(new AHTMapEntry<>(k, null), hash, address);
        AHTMapEntry<K, V> e = p.preciseValue();
        return e == null ? null : e.value;
    }

    @Override
    public V put(K key, V value) {
        AHTMapEntry<K, V> e = new AHTMapEntry<>(Objects.requireNonNull(key), Objects.requireNonNull(value));
        // Always stores the new entry; reference is the previous matching entry, giving the old
        // value or null.
        AHTMapEntry<K, V> r = put(e, (k, v) -> (e)).reference;
        return r == null ? null : r.value;
    }

    @Override
    public V remove(Object object) {
        K key;
        try {
            key = (K) Objects.requireNonNull(object);
        } catch (ClassCastException ex) {
            return null;
        }
        AHTMapEntry<K, V> e = new AHTMapEntry<>(key, null);
        // Returning null deletes the matched entry, and put then prunes branches left empty; for
        // an absent key both sides are null and nothing is written.
        e = put(e, (k, v) -> null).reference;
        return e == null ? null : e.value;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> f) {
        AHTMapEntry<K, V> e = new AHTMapEntry<>(Objects.requireNonNull(key), null);
        // put runs this function again whenever its compare-and-set loses a race, so f can be
        // applied more than once for one call.
        e = put(e, (k, v) -> {
            if (v == null) {
                V newValue = f.apply(key, null); // TODO: Thread safeness
                if (newValue == null) return null;
                else return new AHTMapEntry<>(key, newValue);
            } else {
                V newValue = f.apply(v.key, v.value); // TODO: Thread safeness
                if (newValue == null) return null;
                else return new AHTMapEntry<>(v.key, newValue);
            }
        }).value;
        // value holds the entry the function returned, so the result is the new value, or null
        // when the mapping was removed or never made.
        return e == null ? null : e.value;
    }

    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> f) {
        Objects.requireNonNull(f);
        AHTMapEntry<K, V> e = new AHTMapEntry<>(Objects.requireNonNull(key), null);
        e = put(e, (k, v) -> {
            if (v == null) {
                V value = f.apply(key); // TODO: Thread safeness
                if (value == null) return null;
                else return new AHTMapEntry<>(key, value);
            } else {
                // Returning the stored entry unchanged makes put return without writing, and its
                // value becomes the result.
                return v;
            }
        }).value;
        return e == null ? null : e.value;
    }

    @Override
    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> f) {
        AHTMapEntry<K, V> e = new AHTMapEntry<>(Objects.requireNonNull(key), null);
        e = put(e, (k, v) -> {
            if (v == null) {
                return null;
            } else {
                V newValue = f.apply(v.key, v.value); // TODO: Thread safeness
                return (newValue == null ? null : new AHTMapEntry<>(v.key, newValue));
            }
        }).value;
        return e == null ? null : e.value;
    }

    @Override
    public void forEach(BiConsumer<? super K, ? super V> action) {
        bulk(e -> {
            action.accept(e.key, e.value);
            return true;
        });
    }

    @Override
    public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> f) {
        AHTMapEntry<K, V> e = new AHTMapEntry<>(Objects.requireNonNull(key), Objects.requireNonNull(value));
        Objects.requireNonNull(f);
        AHTMapEntry<K, V> r = put(e, (k, v) -> {
            if (v == null) {
                return e;
            } else {
                V v2 = f.apply(v.value, value);  // TODO: Thread safeness
                if (v2 == null) {
                    return null;
                } else {
                    return new AHTMapEntry<>(key, v2);
                }
            }
        }).value;
        return r == null ? null : r.value;
    }

    @Override
    public void replaceAll(BiFunction<? super K, ? super V, ? extends V> function) {
        Objects.requireNonNull(function);
        // Each entry is rewritten through computeIfPresent, so a key removed meanwhile is skipped;
        // a null from function throws NullPointerException, and the boolean bulk returns is
        // ignored.
        bulk(e -> (computeIfPresent(e.key, (k,v) -> Objects.requireNonNull(function.apply(k, v))) == null));
    }

    @Override
    public Set<K> keySet() {
        return keySet;
    }

    @Override
    public Collection<V> values() {
        return values;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return entrySet;
    }

    @Override
    public AHTMap<K, V> clone() {
        // Deep-copies the branch tree; the entries themselves are shared between the original and
        // the copy.
        return new AHTMap<>(root.clone());
    }

}
