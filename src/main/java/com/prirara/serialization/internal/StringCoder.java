/*
 * Declares an empty class in the serialization package, with no fields or methods.
 */
package com.prirara.serialization.internal;

public class StringCoder {
}
