package com.prirara.nE2Link.utils.yamlbeans.parser;

/**
 * The kinds of parser events the module handles.
 */
public enum EventType {
    /**
     * The only event kind listed; NodeEvent carries one of these.
     */
    ALIAS
}
