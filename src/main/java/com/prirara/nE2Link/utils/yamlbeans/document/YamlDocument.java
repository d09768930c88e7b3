/*
 * Contract for a YAML node that acts either as a mapping, with entries reached by key or by
 * position, or as a sequence, with elements reached by index, and that also reports its tag and
 * size. Each setter and adder comes in boolean, Number, String and YamlElement overloads, and
 * every access method declares YamlException.
 */
package com.prirara.nE2Link.utils.yamlbeans.document;

import com.prirara.nE2Link.utils.yamlbeans.YamlException;

import java.util.Iterator;

public interface YamlDocument  {

    String getTag();
    int size();

    // mapping
    YamlEntry getEntry(String key) throws YamlException;
    YamlEntry getEntry(int index) throws YamlException;
    boolean deleteEntry(String key) throws YamlException;
    void setEntry(String key, boolean value) throws YamlException;
    void setEntry(String key, Number value) throws YamlException;
    void setEntry(String key, String value) throws YamlException;
    void setEntry(String key, YamlElement value) throws YamlException;

    // sequence
    YamlElement getElement(int index) throws YamlException;
    void deleteElement(int index) throws YamlException;
    void setElement(int index, boolean value) throws YamlException;
    void setElement(int index, Number value) throws YamlException;
    void setElement(int index, String value) throws YamlException;
    void setElement(int index, YamlElement value) throws YamlException;
    void addElement(boolean value) throws YamlException;
    void addElement(Number value) throws YamlException;
    void addElement(String value) throws YamlException;
    void addElement(YamlElement value) throws YamlException;

    /**
     * The raw Iterator leaves callers to cast each item.
     */
    Iterator iterator();
}
