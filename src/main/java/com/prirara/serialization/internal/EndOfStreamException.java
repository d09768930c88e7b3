/*
 * Checked exception Deserializer throws when input runs out before a header.
 */
package com.prirara.serialization.internal;

public class EndOfStreamException extends Exception {
    public EndOfStreamException() {
    }
}
