package com.stream.api;

import com.stream.api.internal.StreamParams;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class StreamTest {

    @Test
    public void filterSortByKeyAndLimitPullOnlyOnToList() {
        int[] tested = {0};
        Stream<String> stream = Stream.of(Arrays.asList("bb", "a", "dddd", "ccc", "e"))
                .filter(s -> ++tested[0] > 0 && s.length() > 1)
                .sortedBy(s -> -s.length())
                .limit(2);
        assertEquals(0, tested[0]);
        assertEquals(Arrays.asList("dddd", "ccc"), stream.toList());
        assertEquals(5, tested[0]);
        // toList drains: a second call finds nothing.
        assertEquals(Collections.emptyList(), stream.toList());
    }

    @Test
    public void limitPullsNoMoreThanItNeedsAndRefusesANegativeSize() {
        int[] pulled = {0};
        Iterable<Integer> counting = () -> new Iterator<Integer>() {
            public boolean hasNext() {
                return true;
            }

            public Integer next() {
                return ++pulled[0];
            }
        };
        assertEquals(Arrays.asList(1, 2, 3), Stream.of(counting).limit(3).toList());
        assertEquals(3, pulled[0]);
        assertThrows(IllegalArgumentException.class, () -> Stream.of(counting).limit(-1));
        assertThrows(NullPointerException.class, () -> Stream.of(null));
    }

    @Test
    public void closeRunsTheHandlerOnceAndAZeroLimitDropsIt() {
        int[] runs = {0};
        StreamParams params = new StreamParams();
        params.closeHandler = () -> runs[0]++;
        Stream<Integer> stream = new Stream<>(params, Arrays.asList(1, 2).iterator());
        Stream<Integer> empty = stream.limit(0);
        empty.close();
        assertEquals(0, runs[0]);
        assertEquals(Collections.emptyList(), empty.toList());
        Stream<Integer> derived = stream.filter(i -> i > 1);
        derived.close();
        stream.close();
        assertEquals(1, runs[0]);
        List<Integer> rest = stream.toList();
        assertEquals(Arrays.asList(1, 2), rest);
    }
}
