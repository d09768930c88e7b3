/*
 * Node event of type ALIAS that holds an anchor name, and toString shows both in angle brackets.
 */
package com.prirara.nE2Link.utils.yamlbeans.parser;

public class AliasEvent extends NodeEvent {

    public AliasEvent(String anchor) {
        super(EventType.ALIAS, anchor);
    }

    @Override
    public String toString() {
        return "<" + type + " anchor='" + anchor + "'>";
    }
}
