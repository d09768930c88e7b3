/*
 * Seek origin codes used as the parameter type of ChunkedDataWriter.Seek.
 */
package com.prirara.serialization.internal;

public class SeekOrigin {
    public final int Begin = 0;
    public final int Current = 1;
    public final int End = 2;
}
