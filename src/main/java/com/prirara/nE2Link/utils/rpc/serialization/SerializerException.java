/*
 * Checked exception for the RPC serialization layer, built with no detail, a message, a cause, or
 * both.
 */
package com.prirara.nE2Link.utils.rpc.serialization;

public class SerializerException extends Exception {
    static final long serialVersionUID = -7254401763865509667L;

    public SerializerException() {
        super();
    }

    public SerializerException(String message) {
        super(message);
    }

    /**
     * With a cause, its simple class name and message follow the text: "write failed" with
     * IOException "closed" gives "write failed: [IOException]closed".
     */
    public SerializerException(String message, Throwable cause) {
        super(cause != null ? (message + ": [" + cause.getClass().getSimpleName() + "]" + cause.getMessage()) : message, cause);
    }

    public SerializerException(Throwable cause) {
        super(cause);
    }
}
