package com.prirara.serialization.internal;

public class EndOfStreamException extends Throwable {
    public EndOfStreamException() {
    }
}
