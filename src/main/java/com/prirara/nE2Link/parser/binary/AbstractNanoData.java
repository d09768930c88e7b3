/*
 * Base for data objects that each wrap one SerializableForm, fixed at construction and returned
 * unchanged by getSerializableForm.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.SerializableForm;

import java.util.logging.Logger;

public abstract class AbstractNanoData {

    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    private final SerializableForm serializableForm;

    protected AbstractNanoData(SerializableForm serializableForm) {
        this.serializableForm = serializableForm;
    }

    /**
     * The base parse always returns null.
     */
    static protected AbstractNanoData parse(SerializableForm serializableForm) { return null; }

    public SerializableForm getSerializableForm() {
        return this.serializableForm;
    }
}
