/*
 * Converts a value of type T to a string and back, and either direction may fail with
 * YamlException.
 */
package com.prirara.nE2Link.utils.yamlbeans.scalar;

import com.prirara.nE2Link.utils.yamlbeans.YamlException;

public interface ScalarSerializer<T> {

    String write(T value) throws YamlException;
    T read(String value) throws YamlException;

}
