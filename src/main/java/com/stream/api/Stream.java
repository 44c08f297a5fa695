/*
 * Wraps an Iterator in a lazy, chainable pipeline. filter, limit and sorted each return a new
 * Stream whose operator iterator pulls from the current one, and toList drains the chain into an
 * ArrayList. Derived streams share the upstream iterator and the same Params, so a chain can be
 * used only once. Closing any stream in a chain runs the shared close handler at most once.
 */
package com.stream.api;

import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Objects;
import com.annimon.stream.internal.Params;
import com.annimon.stream.iterator.LazyIterator;
import com.annimon.stream.operator.ObjSorted;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Stream<T> implements Closeable {
   private final Params closer;
   private final Iterator<? extends T> iterator;

   /**
    * Streams derived from this one pass the same Params along, so closing any of them runs
    * the shared handler.
    */
   Stream(Params closer, Iterator<? extends T> iterator) {
      this.closer = closer;
      this.iterator = iterator;
   }

   private Stream(Iterable<? extends T> iterable) {
      // Streams built from an Iterable start with no Params, so closing them does nothing.
      this(null, new LazyIterator(iterable));
   }

   public static <T> Stream<T> empty() {
      return of(Collections.emptyList());
   }

   public static <T> Stream<T> of(Iterable<? extends T> iterable) {
      // Rejects a null iterable at once, before any stream is built.
      Objects.requireNonNull(iterable);
      return new Stream<>(iterable);
   }

   @Override
   public void close() {
      // Clearing the handler after running it makes a second close, from this or any stream
      // sharing the Params, do nothing.
      if (this.closer != null && this.closer.closeHandler != null) {
         this.closer.closeHandler.run();
         this.closer.closeHandler = null;
      }

   }

   public Stream<T> filter(com.annimon.stream.function.Predicate<? super T> predicate) {
      return new Stream<>(this.closer, new com.annimon.stream.operator.ObjFilter(this.iterator, predicate));
   }

   public Stream<T> limit(long maxSize) {
      if (maxSize < 0L) {
         throw new IllegalArgumentException("maxSize cannot be negative");
      } else {
         // A limit of 0 returns a new empty stream without wrapping the source iterator.
         return maxSize == 0L ? empty() : new Stream<>(this.closer, new com.annimon.stream.operator.ObjLimit(this.iterator, maxSize));
      }
   }

   public <R extends Comparable<? super R>> Stream<T> sortBy(com.annimon.stream.function.Function<? super T, ? extends R> keyExtractor) {
      // Sorts by the natural order of the key the extractor returns for each element.
      return this.sorted(ComparatorCompat.comparing(keyExtractor));
   }

   public Stream<T> sorted(Comparator<? super T> comparator) {
      return new Stream<>(this.closer, new ObjSorted(this.iterator, comparator));
   }

   public List<T> toList() {
      List<T> list = new ArrayList<>();

      // Consumes the shared iterator, so a second toList on this stream or one derived from it
      // only gets what is left.
      while(this.iterator.hasNext()) {
         list.add(this.iterator.next());
      }

      return list;
   }
}
