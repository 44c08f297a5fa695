package com.stream.api.operator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Drains the source into a list and sorts it, stably, when the first element is wanted.
 */
public class SortedIterator<T> implements Iterator<T> {
   private final Iterator<? extends T> iterator;
   private final Comparator<? super T> comparator;
   private Iterator<T> sorted;

   public SortedIterator(Iterator<? extends T> iterator, Comparator<? super T> comparator) {
      this.iterator = iterator;
      this.comparator = comparator;
   }

   private Iterator<T> sorted() {
      if (this.sorted == null) {
         List<T> list = new ArrayList<>();
         while (this.iterator.hasNext()) {
            list.add(this.iterator.next());
         }
         Collections.sort(list, this.comparator);
         this.sorted = list.iterator();
      }
      return this.sorted;
   }

   @Override
   public boolean hasNext() {
      return this.sorted().hasNext();
   }

   @Override
   public T next() {
      return this.sorted().next();
   }
}
