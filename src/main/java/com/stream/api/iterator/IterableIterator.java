package com.stream.api.iterator;

import java.util.Iterator;

/**
 * Asks the iterable for its iterator only when the first element is wanted, so a stream built
 * from a collection sees the collection as it is when a terminal call pulls.
 */
public class IterableIterator<T> implements Iterator<T> {
   private final Iterable<? extends T> iterable;
   private Iterator<? extends T> iterator;

   public IterableIterator(Iterable<? extends T> iterable) {
      this.iterable = iterable;
   }

   private Iterator<? extends T> iterator() {
      if (this.iterator == null) {
         this.iterator = this.iterable.iterator();
      }
      return this.iterator;
   }

   @Override
   public boolean hasNext() {
      return this.iterator().hasNext();
   }

   @Override
   public T next() {
      return this.iterator().next();
   }
}
