package com.stream.api.operator;

import com.stream.api.function.Predicate;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Passes on only the elements that the predicate accepts, looking ahead one element at a time.
 */
public class FilterIterator<T> implements Iterator<T> {
   private final Iterator<? extends T> iterator;
   private final Predicate<? super T> predicate;
   private boolean hasNext;
   private boolean hasNextEvaluated;
   private T next;

   public FilterIterator(Iterator<? extends T> iterator, Predicate<? super T> predicate) {
      this.iterator = iterator;
      this.predicate = predicate;
   }

   @Override
   public boolean hasNext() {
      if (!this.hasNextEvaluated) {
         this.hasNext = false;
         while (this.iterator.hasNext()) {
            this.next = this.iterator.next();
            if (this.predicate.test(this.next)) {
               this.hasNext = true;
               break;
            }
         }
         this.hasNextEvaluated = true;
      }
      return this.hasNext;
   }

   @Override
   public T next() {
      if (!this.hasNext()) {
         throw new NoSuchElementException();
      }
      this.hasNextEvaluated = false;
      return this.next;
   }
}
