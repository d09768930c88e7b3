package com.prirara.nE2Link.utils.yamlbeans;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads YAML text into beans; the reading itself is done by the yamlbeans library.
 */
public class YamlReader implements AutoCloseable {

    /**
     * All reading and closing is passed on to this wrapped library reader.
     */
    private final com.esotericsoftware.yamlbeans.YamlReader reader;

    public YamlReader(Reader reader) {
        this.reader = new com.esotericsoftware.yamlbeans.YamlReader(reader);
    }

    public YamlReader(String yaml) {
        this.reader = new com.esotericsoftware.yamlbeans.YamlReader(yaml);
    }

    /**
     * Reads the next document as the given type; null when there is no document left.
     */
    public <T> T read(Class<T> type) throws YamlException {
        try {
            return reader.read(type);
        } catch (com.esotericsoftware.yamlbeans.YamlException e) {
            throw new YamlException(e.getMessage(), e);
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
