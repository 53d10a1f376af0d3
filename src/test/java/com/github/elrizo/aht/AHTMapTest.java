/*
 * Checks the map against the java.util.Map contract with JUnit: lookups and updates, conditional
 * and functional updates, live views, clone independence, concurrent merges, integer keys
 * differing in one byte, and handling of nulls and keys of another type. Most tests start from the
 * three-entry fixture abc() and compare results through HashMap copies.
 */
package com.github.elrizo.aht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class AHTMapTest {

    /**
     * Builds a new mutable map on each call, so tests can mutate copies and still compare against
     * an untouched fixture.
     */
    static Map<String, Integer> abc() {
        Map<String, Integer> m = new HashMap<>();
        m.put("a", 1);
        m.put("b", 2);
        m.put("c", 3);
        return m;
    }

    @Test
    void storesAndLooksUp() {
        AHTMap<String, Integer> map = new AHTMap<>(abc());
        assertEquals(3, map.size());
        assertEquals(2, map.get("b"));
        // put returns the replaced value 2, and a first put of d returns null.
        assertEquals(2, map.put("b", 20));
        assertNull(map.put("d", 4));
        assertEquals(20, map.get("b"));
        assertTrue(map.containsKey("d"));
        assertTrue(map.containsValue(20));
        // The overwritten 2 must be gone everywhere, so containsValue(2) is false.
        assertFalse(map.containsValue(2));
        assertEquals(1, map.remove("a"));
        assertNull(map.remove("a"));
        assertNull(map.get("a"));
        // Three entries, plus d, minus a, leaves three.
        assertEquals(3, map.size());
        map.clear();
        assertTrue(map.isEmpty());
        map.putAll(abc());
        assertEquals(abc(), new HashMap<>(map));
    }

    @Test
    void updatesConditionally() {
        AHTMap<String, Integer> map = new AHTMap<>(abc());
        // putIfAbsent leaves the existing a alone and returns its current value 1.
        assertEquals(1, map.putIfAbsent("a", 10));
        assertNull(map.putIfAbsent("d", 4));
        assertFalse(map.remove("a", 2));
        assertTrue(map.remove("a", 1));
        assertFalse(map.containsKey("a"));
        assertNull(map.replace("a", 5));
        assertEquals(2, map.replace("b", 5));
        // The three-argument replace swaps only when the current value matches, so 4 fails against
        // c=3 and the absent x fails too.
        assertFalse(map.replace("c", 4, 6));
        assertTrue(map.replace("c", 3, 6));
        assertFalse(map.replace("x", 3, 6));
        Map<String, Integer> expected = new HashMap<>();
        expected.put("b", 5);
        expected.put("c", 6);
        expected.put("d", 4);
        assertEquals(expected, new HashMap<>(map));
    }

    @Test
    void computesAndMerges() {
        AHTMap<String, Integer> map = new AHTMap<>(abc());
        assertEquals(11, map.compute("a", (k, v) -> v + 10));
        assertEquals(7, map.compute("x", (k, v) -> v == null ? 7 : v));
        // A null result from compute deletes x, which was just set to 7.
        assertNull(map.compute("x", (k, v) -> null));
        assertFalse(map.containsKey("x"));
        // Existing b keeps 2 rather than 9; missing y gets the length of "y", which is 1.
        assertEquals(2, map.computeIfAbsent("b", k -> 9));
        assertEquals(1, map.computeIfAbsent("y", String::length));
        assertNull(map.computeIfPresent("z", (k, v) -> 1));
        assertFalse(map.containsKey("z"));
        assertEquals(30, map.computeIfPresent("c", (k, v) -> v * 10));
        // A null result on the present y removes it.
        assertNull(map.computeIfPresent("y", (k, v) -> null));
        assertEquals(5, map.merge("e", 5, Integer::sum));
        // The one-element array lets the lambda count calls, proving merge runs the remapper
        // exactly once for existing b: 2+5=7.
        int[] calls = {0};
        assertEquals(7, map.merge("b", 5, (a, b) -> {
            calls[0]++;
            return a + b;
        }));
        assertEquals(1, calls[0]);
        assertNull(map.merge("e", 5, (a, b) -> null));
        assertFalse(map.containsKey("e"));
        // The map now holds a=11, b=7 and c=30; adding one to each gives the expected 12, 8 and
        // 31.
        map.replaceAll((k, v) -> v + 1);
        Map<String, Integer> seen = new HashMap<>();
        map.forEach(seen::put);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("a", 12);
        expected.put("b", 8);
        expected.put("c", 31);
        assertEquals(expected, seen);
    }

    @Test
    void viewsAreLive() {
        AHTMap<String, Integer> map = new AHTMap<>(abc());
        assertEquals(abc().keySet(), new HashSet<>(map.keySet()));
        assertEquals(new HashSet<>(abc().values()), new HashSet<>(map.values()));
        assertEquals(abc(), map.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        // Writes through the entries: b=2 becomes 200 and c=3 becomes 300.
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            e.setValue(e.getValue() * 100);
        }
        assertEquals(200, map.get("b"));
        // Iteration order is not fixed, so the test removes whichever key comes first and checks
        // only that key.
        Iterator<String> keys = map.keySet().iterator();
        String removed = keys.next();
        keys.remove();
        assertFalse(map.containsKey(removed));
        // c now holds 300, so removeIf drops it; if c was the key removed above, the check still
        // holds.
        map.values().removeIf(v -> v == 300);
        assertFalse(map.containsKey("c"));
        assertEquals(map.size(), map.keySet().size());
    }

    @Test
    void cloneIsIndependent() {
        AHTMap<String, Integer> map = new AHTMap<>(abc());
        // Changes to the copy must not reach the original: the original stays equal to the fixture
        // while the copy ends as a=10, c=3, d=4.
        AHTMap<String, Integer> copy = map.clone();
        copy.put("a", 10);
        copy.remove("b");
        copy.put("d", 4);
        assertEquals(abc(), new HashMap<>(map));
        assertEquals(3, copy.size());
        assertEquals(10, copy.get("a"));
    }

    @Test
    void keepsEveryUpdateFromSeveralThreads() throws Exception {
        AHTMap<Integer, Integer> map = new AHTMap<>();
        // Four threads each merge 1 into keys 0 to 9999, so with no lost update every key ends at
        // exactly 4.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> futures = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            futures.add(pool.submit(() -> {
                for (int k = 0; k < 10_000; k++) map.merge(k, 1, Integer::sum);
            }));
        }
        // Future.get waits for each task and rethrows any exception it threw, so failures in the
        // workers fail the test here.
        for (Future<?> f : futures) f.get();
        pool.shutdown();
        assertEquals(10_000, map.size());
        for (int k = 0; k < 10_000; k++) assertEquals(4, map.get(k));
    }

    @Test
    void keysSharingLeadingHashBytesGoDeeper() {
        // Integer hash codes equal the values; each key after the first differs from 0x01020304 in
        // exactly one byte, from the lowest byte up to the highest.
        int[] keys = {0x01020304, 0x01020305, 0x01020404, 0x01030304, 0x02020304};
        AHTMap<Integer, Integer> map = new AHTMap<>();
        for (int k : keys) map.put(k, -k);
        assertEquals(keys.length, map.size());
        for (int k : keys) assertEquals(-k, map.get(k));
        // Differs from stored keys only in the lowest byte, yet must still miss.
        assertNull(map.get(0x01020306));
        for (int k : keys) assertEquals(-k, map.remove(k));
        assertTrue(map.isEmpty());
    }

    @Test
    void refusesNullsAndIgnoresOtherTypes() {
        AHTMap<String, Integer> map = new AHTMap<>(abc());
        // Null keys and values are refused with NullPointerException, including a null merge
        // value.
        assertThrows(NullPointerException.class, () -> map.put(null, 1));
        assertThrows(NullPointerException.class, () -> map.put("a", null));
        assertThrows(NullPointerException.class, () -> map.get(null));
        assertThrows(NullPointerException.class, () -> map.merge("a", null, Integer::sum));
        // A key of the wrong type is not an error: lookups miss, removals return null or false,
        // and size stays 3.
        assertNull(map.get(42));
        assertFalse(map.containsKey(42));
        assertNull(map.remove(42));
        assertFalse(map.remove(42, 1));
        assertEquals(3, map.size());
    }
}
