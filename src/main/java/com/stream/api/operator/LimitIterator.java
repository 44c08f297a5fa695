package com.stream.api.operator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Passes on at most maxSize elements, and pulls no element past them.
 */
public class LimitIterator<T> implements Iterator<T> {
   private final Iterator<? extends T> iterator;
   private final long maxSize;
   private long index;

   public LimitIterator(Iterator<? extends T> iterator, long maxSize) {
      this.iterator = iterator;
      this.maxSize = maxSize;
   }

   @Override
   public boolean hasNext() {
      return this.index < this.maxSize && this.iterator.hasNext();
   }

   @Override
   public T next() {
      if (!this.hasNext()) {
         throw new NoSuchElementException();
      }
      this.index++;
      return this.iterator.next();
   }
}
