package com.stream.api.internal;

/**
 * State shared by a stream and the streams derived from it.
 */
public final class StreamParams {

   /**
    * Run by the first close of any stream that shares these params, then cleared.
    */
   public Runnable closeHandler;
}
