package com.prirara.nE2Link.utils.yamlbeans.document;

/**
 * One key and its value in a YAML mapping document.
 */
public class YamlEntry {
}
