package com.stream.api.function;

/**
 * Maps one element to a value; Stream.sortedBy sorts by the values it returns.
 */
public interface Function<T, R> {
   R apply(T value);
}
