package com.stream.api;

import com.stream.api.function.Function;

import java.util.Comparator;

/**
 * Comparators built from key extractors.
 */
public final class Comparators {

   private Comparators() {
   }

   /**
    * Orders elements by the natural order of the key that keyExtractor yields for each one.
    */
   public static <T, U extends Comparable<? super U>> Comparator<T> comparing(final Function<? super T, ? extends U> keyExtractor) {
      Checks.requireNonNull(keyExtractor);
      return (a, b) -> keyExtractor.apply(a).compareTo(keyExtractor.apply(b));
   }
}
