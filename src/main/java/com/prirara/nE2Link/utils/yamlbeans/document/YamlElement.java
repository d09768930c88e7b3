package com.prirara.nE2Link.utils.yamlbeans.document;

/**
 * A node of a YAML document: what a sequence holds and what a mapping entry maps to.
 */
public abstract class YamlElement {
}
