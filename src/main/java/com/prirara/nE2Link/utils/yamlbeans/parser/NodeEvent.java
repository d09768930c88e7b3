package com.prirara.nE2Link.utils.yamlbeans.parser;

/**
 * A parser event about a node, which may carry the anchor it is known by.
 */
public abstract class NodeEvent {

    public final EventType type;
    public final String anchor;

    /**
     * Both fields are set once here and never change afterwards.
     */
    public NodeEvent(EventType type, String anchor) {
        this.type = type;
        this.anchor = anchor;
    }
}
