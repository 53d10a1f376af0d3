/*
 * Checks the set's membership, bulk operations, clone independence, array conversion and iterator
 * removal with JUnit, building each set from a list of strings.
 */
package com.github.elrizo.aht;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class AHTSetTest {

    @Test
    void keepsMembership() {
        AHTSet<String> set = new AHTSet<>(Arrays.asList("a", "b"));
        assertTrue(set.add("c"));
        // A duplicate add returns false and leaves the size at 3.
        assertFalse(set.add("c"));
        assertEquals(3, set.size());
        assertTrue(set.contains("a"));
        // contains(null) answers false, while add(null) throws.
        assertFalse(set.contains(null));
        assertThrows(NullPointerException.class, () -> set.add(null));
        // addAll is true if any element was new; adding only the present d gives false.
        assertTrue(set.addAll(Arrays.asList("d", "e")));
        assertFalse(set.addAll(Arrays.asList("d")));
        assertTrue(set.containsAll(Arrays.asList("a", "e")));
        assertFalse(set.containsAll(Arrays.asList("a", "z")));
        // True because d was removed, although z was absent.
        assertTrue(set.removeAll(Arrays.asList("d", "z")));
        assertTrue(set.removeIf(s -> s.equals("e")));
        assertFalse(set.removeIf(s -> s.equals("z")));
        assertTrue(set.remove("b"));
        assertFalse(set.remove("b"));
        Set<String> seen = new HashSet<>();
        set.forEach(seen::add);
        // After removing d, e and b, only a and c remain.
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), seen);

        @SuppressWarnings("unchecked")
        AHTSet<String> copy = (AHTSet<String>) set.clone();
        copy.add("x");
        copy.remove("a");
        assertTrue(set.contains("a"));
        assertFalse(set.contains("x"));
        set.clear();
        assertTrue(set.isEmpty());
        assertEquals(2, copy.size());
    }

    @Test
    void iteratesAndCopiesToArrays() {
        AHTSet<String> set = new AHTSet<>(Arrays.asList("x", "y", "z"));
        Object[] objects = set.toArray();
        // Iteration order is not fixed, so the arrays are sorted before comparing.
        Arrays.sort(objects);
        assertArrayEquals(new Object[] {"x", "y", "z"}, objects);
        String[] strings = set.toArray(new String[0]);
        Arrays.sort(strings);
        assertArrayEquals(new String[] {"x", "y", "z"}, strings);
        List<String> list = new ArrayList<>(set);
        assertEquals(3, list.size());

        // Removing the first element returned through the iterator must drop it from the set,
        // leaving 2.
        Iterator<String> i = set.iterator();
        String first = i.next();
        i.remove();
        assertFalse(set.contains(first));
        assertEquals(2, set.size());
    }
}
