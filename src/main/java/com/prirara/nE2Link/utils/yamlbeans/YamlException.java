package com.prirara.nE2Link.utils.yamlbeans;

import java.io.IOException;

/**
 * A YAML text that could not be read into the requested type.
 */
public class YamlException extends IOException {

    /**
     * Keeps the library's message and its exception as the cause.
     */
    public YamlException(String message, Throwable cause) {
        super(message, cause);
    }
}
