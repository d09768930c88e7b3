/*
 * Turns a serialized array of name/value attributes into a case-insensitive map and exposes it to
 * Niagara as a BFacets set. parse builds the map through AttributeData.parse, and addAttribute
 * stores each entry under its lower-cased name. getAttributesAsFacets exports every attribute raw
 * and also maps known names to standard facets. The unit and range attributes are converted lazily
 * and cached, and addAttribute clears a cache when it replaces the attribute behind it.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BUnitMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.units.BUnit;

public class Attributes {

    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    /**
     * _rangeCreated and _unitCreated record whether the matching cached value has been computed,
     * so a cached null still counts as computed and is not recomputed.
     */
    private boolean _rangeCreated = false;
    private BEnumRange _cachedRange = null;
    private boolean _unitCreated = false;
    private BUnit _cachedUnit = null;
    /**
     * Keys are attribute names lower-cased with Locale.ROOT, so every lookup is case-insensitive
     * and a later attribute named "Unit" replaces an earlier "unit".
     */
    private HashMap<String, AttributeData> _attributes = new HashMap<>();

    public static final String ATTRIB_NAME_VISIBILITY = "visibility";
    public static final String ATTRIB_NAME_MIN = "min";
    public static final String ATTRIB_NAME_MAX = "max";
    public static final String ATTRIB_NAME_NOTATION = "notation";
    /**
     * Attribute specifying an enum range, serialized as string in the form <code>"value1=0, ..., valueN=<ordinal>"</code>.
     */
    public static final String ATTRIB_NAME_RANGE = "range";
    public static final String ATTRIB_NAME_READ_ONLY = "readonly";
    public static final String ATTRIB_NAME_NULLABLE = "nullable";
    public static final String ATTRIB_NAME_UNIT = "unit";
    public static final String ATTRIB_NAME_TRUE_TEXT = "truetext";
    public static final String ATTRIB_NAME_FALSE_TEXT = "falsetext";
    public static final String ATTRIB_NAME_ACTION = "action";
    public static final String ATTRIB_NAME_PROTECTED = "protected";
    public static final String ATTRIB_NAME_TRANSPARENT = "transparent";
    public static final String ATTRIB_NAME_MANAGED = "managed";
    public static final String ATTRIB_NAME_DYNAMIC_CHOICE = "dynamicchoice";
    public static final String ATTRIB_NAME_ENUMERATED = "enumerated";
    public static final String ATTRIB_NAME_READABLE_NAME = "readablename";


    public static final String ATTRIB_VALUE_VISIBILITY_NOWHERE = "nowhere";
    public static final String ATTRIB_VALUE_VISIBILITY_EVERYWHERE = "everywhere";
    public static final String ATTRIB_VALUE_VISIBILITY_NORMAL = "normal";

    /**
     * Indicates confirmation required.
     */
    public static final String ATTR_NAME_NANO_CONFIRM_REQUIRED = "confirmrequired";


    /**
     * Instances are created through parse or by subclasses.
     */
    protected Attributes() {
    }

    /**
     * Input that is not an Array is logged and yields an empty Attributes rather than an
     * exception.
     */
    public static Attributes parse(Object serializedAttributes) {
        final Attributes attributes =  new Attributes();
        if (serializedAttributes instanceof Array) {
            final Array attributesArray = (Array) serializedAttributes;
            Iterator iterator = attributesArray.iterator();
            while (iterator.hasNext()) {
                Object serializedAttribute = iterator.next();
                AttributeData attribute = AttributeData.parse(serializedAttribute);
                // AttributeData.parse can return null, and such entries are dropped, so size() may
                // be smaller than the array length.
                if (attribute != null)
                {
                    attributes.addAttribute(attribute);
                }
            }
        } else {
            LOGGER.severe(String.format("[Attributes.parse()]: Unexpected Data type. Expected: '%s', Received: '%s'.\nSkipping attribute.",
                    Array.class, serializedAttributes.getClass()));
        }
        return attributes;
    }

    public int size() {
        return _attributes.size();
    }

    public void addAttribute(AttributeData[] attributes) {
        for (AttributeData attribute: attributes) {
            addAttribute(attribute);
        }
    }

    public void addAttribute(AttributeData attribute) {
        // Replacing an existing unit attribute clears the flag so the next getNiagaraUnit call
        // rebuilds the unit from the new value; a first unit attribute needs no reset because the
        // flag cannot yet be set from a present value.
        if (attribute.getAttrName().equalsIgnoreCase(ATTRIB_NAME_UNIT) && contains(attribute.getAttrName().toLowerCase(Locale.ROOT))){
            _unitCreated = false;
        }
        if (attribute.getAttrName().equalsIgnoreCase(ATTRIB_NAME_RANGE) && contains(attribute.getAttrName().toLowerCase(Locale.ROOT))){
            _rangeCreated = false;
        }
        // put overwrites any earlier attribute with the same lower-cased name.
        _attributes.put(attribute.getAttrName().toLowerCase(Locale.ROOT), attribute);
    }

    public AttributeData getAttribute(String attrName) {
        return _attributes.get(attrName.toLowerCase(Locale.ROOT));
    }

    /**
     * Starts from BFacets.NULL and merges one facet at a time, so each key yields a raw
     * "nano_attr_<key>" value and type, plus one standard facet for the names handled in the
     * switch.
     */
    public BFacets getAttributesAsFacets(){
        BFacets facets = BFacets.NULL;
        String[] keys = _attributes.keySet().toArray(new String[0]);
        for (String key : keys) {
            AttributeData attribute = getAttribute(key);
            String attrValue = attribute.getAttrValue();
            facets = BFacets.make(facets, BFacets.make("nano_attr_" + key ,attrValue));
            facets = BFacets.make(facets, BFacets.make("nano_attr_type_" + key ,attribute.getAttrValueType()));

            // The keys are already lower-case, so they match the lower-case constants; other names
            // such as readonly only appear as nano_attr_ facets.
            switch (key) {
                case ATTRIB_NAME_MIN:
                    // The numeric string is converted through BDouble.make, and notation below
                    // becomes the integer "precision" facet.
                    facets = BFacets.make(facets, "min", BDouble.make(attrValue));
                    break;
                case ATTRIB_NAME_MAX:
                    facets = BFacets.make(facets, "max", BDouble.make(attrValue));
                    break;
                case ATTRIB_NAME_NOTATION:
                    facets = BFacets.make(facets, "precision", BInteger.make(attrValue));
                    break;
                case ATTRIB_NAME_RANGE:
                    // A range is added only when non-null; an empty range string gives null and is
                    // skipped, while an unparseable one gives BEnumRange.NULL and is still added.
                    BEnumRange range = getNiagaraRange();
                    if (range != null){
                        facets = BFacets.make(facets,"range", range);
                    }
                    break;
                case ATTRIB_NAME_UNIT:
                    BUnit unit = getNiagaraUnit();
                    if (unit != null) {
                        facets = BFacets.make(facets,BFacets.UNITS ,unit);
                    }
                    break;
                case ATTRIB_NAME_FALSE_TEXT:
                    facets = BFacets.make(facets, "falseText", BString.make(attrValue));
                    break;
                case ATTRIB_NAME_TRUE_TEXT:
                    facets = BFacets.make(facets, "trueText", BString.make(attrValue));
                    break;
                default:
                    break;
            }
        }

        return facets;
    }

    public String getAttributeValue(String attrName) {
        // Missing names give null; the two-argument overload below returns the caller's default
        // instead.
        AttributeData attr = this._attributes != null ? _attributes.get(attrName.toLowerCase(Locale.ROOT)) : null;
        return attr != null ? attr.getAttrValue() : null;
    }

    public  String getAttributeValue(String attrName, String def) {
        AttributeData attr = this._attributes != null ? _attributes.get(attrName.toLowerCase(Locale.ROOT)) : null;
        return attr != null ? attr.getAttrValue() : def;
    }

    public boolean contains(String attrName){
        return _attributes.containsKey(attrName.toLowerCase(Locale.ROOT));
    }
    public boolean contains(AttributeData attr){

        return _attributes.containsKey(attr.getAttrName().toLowerCase(Locale.ROOT));
    }

    /**
     * Lazily converts the numeric unit attribute through BUnitMap and caches the result, including
     * null when no unit attribute exists.
     */
    public BUnit getNiagaraUnit(){
        if (_unitCreated){
            return _cachedUnit;
        }
        if (contains(ATTRIB_NAME_UNIT)){
            // A non-numeric value throws NumberFormatException out of this getter before the flag
            // is set, so the next call tries again.
            Integer nanoUnitId = Integer.parseInt(getAttributeValue(ATTRIB_NAME_UNIT));
            _cachedUnit = BUnitMap.getNiagaraUnit(nanoUnitId);
        }
        _unitCreated = true;
        return _cachedUnit;
    }

    /**
     * Same lazy caching as getNiagaraUnit, built by makeRange from the range attribute's string.
     */
    public BEnumRange getNiagaraRange(){
        if (_rangeCreated){
            return _cachedRange;
        }
        if (contains(ATTRIB_NAME_RANGE)){
            _cachedRange = makeRange(getAttributeValue(ATTRIB_NAME_RANGE));
        }

        _rangeCreated = true;
        return _cachedRange;
    }
    /**
     * Parses "tag=ordinal" pairs into a BEnumRange; a tag without an ordinal takes the previous
     * ordinal plus one. For "low=0, mid, high=5" the tags are low, mid, high and the ordinals are
     * 0, 1 and 5. An empty string returns null, and any exception returns BEnumRange.NULL.
     */
    private static BEnumRange makeRange(String nanoRangeString){
        try {
            if (nanoRangeString.isEmpty()) {
                return null;
            }

            // split nanoEnumRange in array of range tag / ordinal strings.
            String[] rangeTags = nanoRangeString.split(",\\s*");
            int[] rangeOrdinals = new int[rangeTags.length];
            int lastOrdinal = 0;

            for (int i = 0; i < rangeTags.length; i++) {
                // get range tag and ordinal.
                String[] tagAndOrdinal = rangeTags[i].split("\\s*=\\s*");
                if (tagAndOrdinal[0].isEmpty()) {
                    // Empty tags are replaced by a blank before escaping.
                    tagAndOrdinal[0] = " ";
                }
                // Each tag is replaced in place by its escaped form, so rangeTags ends up holding
                // the escaped tags passed to BEnumRange.make.
                rangeTags[i] = SlotPath.escape(tagAndOrdinal[0]); // Make sure range tags comply with slot naming conventions.
                if (tagAndOrdinal.length >= 2) {
                    // Try to get the ordinal, if a valid Integer is given
                    Integer ordinal = Integer.parseInt(tagAndOrdinal[1]);
                    if (ordinal != null) {
                        lastOrdinal=ordinal;
                    } else {
                        LOGGER.warning("[Attributes.makeRange()]: Invalid enum range ordinal in '" + nanoRangeString + "' for tag '" + tagAndOrdinal[0] + "'\nApplying default ordinal '" + lastOrdinal + "'");
                    }
                }
                rangeOrdinals[i]=lastOrdinal;
                // The counter advances after every tag, explicit or not, so "a=3, b" gives b the
                // ordinal 4.
                lastOrdinal++;  //anticipate next ordinal
            }
            return BEnumRange.make(rangeOrdinals, rangeTags);

        } catch (Exception e) {
            LOGGER.warning("[Attributes.makeRange()]: Invalid enum range '" + nanoRangeString + "'\nApplying BEnumRange.NULL '" +"\nException: "+e.getMessage());
            return BEnumRange.NULL;
        }
    }
}
