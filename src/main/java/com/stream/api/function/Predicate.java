package com.stream.api.function;

/**
 * Tests one element; Stream.filter keeps the elements for which it returns true.
 */
public interface Predicate<T> {
   boolean test(T value);
}
