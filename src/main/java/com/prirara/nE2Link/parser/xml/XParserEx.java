/*
 * Extends the Baja XML parser with a loader that turns a file ord into a parsed root element, plus
 * static helpers that read one attribute of an element as a typed value or fall back to a default
 * given by the caller. The loader resolves the ord, parses the file stream, and logs rather than
 * throws when parsing fails. Every helper uses the same attrIndex lookup, where -1 means the
 * attribute is absent.
 */
package com.prirara.nE2Link.parser.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.baja.file.types.text.BXmlFile;
import javax.baja.naming.BOrd;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

public class XParserEx extends XParser {

    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    /**
     * Only subclasses can call this constructor; loadXml builds its parsers through the inherited
     * make factory instead.
     */
    protected XParserEx(InputStream in) throws IOException {
        super(in);
    }

    /**
     * Synchronized on the class, so concurrent loads run one at a time. A failure to resolve the
     * ord is logged and rethrown to the caller, but a parse failure is only logged and null is
     * returned, so callers must check for null.
     */
    public static synchronized XElem loadXml(BOrd xmlFileOrd) {
        XElem xmlRoot = null;
        BXmlFile applicationFile;
        try {
            applicationFile = (BXmlFile) xmlFileOrd.get();
        } catch (Exception e) {
            LOGGER.severe("CANNOT FIND FILE \'" + xmlFileOrd + "\'");
            throw e;
        }
        try {
            var xParser = make(applicationFile.getInputStream());
            xmlRoot = xParser.parse();
        } catch (Exception e) {
            LOGGER.severe("Failed to parse XML File" + "\n" +
                    "     File Space: " + applicationFile.getFileSpace() + "\n" +
                    "     File Name: " + applicationFile.getFileName() + "\n" +
                    "     File Path: " + applicationFile.getFilePath()
            );
        } finally {
            try {
                applicationFile.getInputStream().close();
            } catch (IOException e) {
            }
        }
        return xmlRoot;
    }

    public static Integer readIntegerFromXMLAttribute(XElem xElem, String attrName) {
        return readIntegerFromXMLAttribute(xElem, attrName, null);
    }

    /**
     * Parsing uses the Integer string constructor, so a value that is present but not numeric,
     * such as "12a", throws NumberFormatException instead of returning def.
     */
    public static Integer readIntegerFromXMLAttribute(XElem xElem, String attrName, Integer def) {
        int attrIndex = xElem.attrIndex(attrName);
        if (attrIndex != -1) {
            return new Integer(xElem.attrValue(attrIndex));
        }

        return def;
    }

    public static Long readLongFromXMLAttribute(XElem xElem, String attrName) {
        return readLongFromXMLAttribute(xElem, attrName, null);
    }

    public static Long readLongFromXMLAttribute(XElem xElem, String attrName, Long def) {
        int attrIndex = xElem.attrIndex(attrName);
        if (attrIndex != -1) {
            return new Long(xElem.attrValue(attrIndex));
        }

        return def;
    }

    public static Double readDoubleFromXMLAttribute(XElem xElem, String attrName) {
        return readDoubleFromXMLAttribute(xElem, attrName, null);
    }

    public static Double readDoubleFromXMLAttribute(XElem xElem, String attrName, Double def) {
        int attrIndex = xElem.attrIndex(attrName);
        if (attrIndex != -1) {
            return new Double(xElem.attrValue(attrIndex));
        }
        return def;
    }

    public static String readStringFromXMLAttribute(XElem xElem, String attrName) {
        return readStringFromXMLAttribute(xElem, attrName, null);
    }

    public static String readStringFromXMLAttribute(XElem xElem, String attrName, String def) {
        int attrIndex = xElem.attrIndex(attrName);
        if (attrIndex != -1) {
            return xElem.attrValue(attrIndex);
        }
        return def;
    }

    public static Boolean readBooleanFromXMLAttribute(XElem xElem, String attrName) {
        return readBooleanFromXMLAttribute(xElem, attrName, null);
    }

    /**
     * new Boolean(String) yields true only for "true" in any letter case; any other text that is
     * present, such as "yes" or "1", gives false, not def.
     */
    public static Boolean readBooleanFromXMLAttribute(XElem xElem, String attrName, Boolean def) {
        int attrIndex = xElem.attrIndex(attrName);
        if (attrIndex != -1) {
            return new Boolean(xElem.attrValue(attrIndex));
        }

        return def;
    }

}
