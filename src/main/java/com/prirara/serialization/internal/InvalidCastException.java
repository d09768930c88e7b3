/*
 * Checked exception Deserializer throws when string bytes cannot be read.
 */
package com.prirara.serialization.internal;

public class InvalidCastException extends Exception {
    public InvalidCastException(String failed_to_read_long) {
    }
}
