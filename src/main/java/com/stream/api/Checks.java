package com.stream.api;

/**
 * Argument checks used by Stream's factories.
 */
public final class Checks {

   private Checks() {
   }

   public static <T> T requireNonNull(T object) {
      if (object == null) {
         throw new NullPointerException();
      }
      return object;
   }
}
