/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.prirara.nE2Link.utils.yamlbeans.emitter;

public class EmitterException extends RuntimeException{

    public EmitterException(String message){
        super(message);
    }

}
