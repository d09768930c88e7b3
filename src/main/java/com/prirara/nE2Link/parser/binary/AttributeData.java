/*
 * Holds one attribute as three strings: a name, a value type and a value. One parse factory reads
 * the pair of prefixed keys from slot facets. The other reads a serialized three-element Array
 * ordered type, name, value. Both return null when their input does not fit. Equality, hashing and
 * text output all use the three fields.
 */
package com.prirara.nE2Link.parser.binary;

import java.util.Objects;
import java.util.logging.Logger;

import javax.baja.nre.util.Array;
import javax.baja.sys.BFacets;

public class AttributeData
{
    /**
     * Used only for the severe messages logged when serialized input is rejected.
     */
    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    /* *************************************************************************************************************
        private fields
    ************************************************************************************************************* */
    private String _attrName;
    private String _attrValueType;
    private String _attrValue;

    /* *************************************************************************************************************
        protected constructor
    ************************************************************************************************************* */
    protected AttributeData(String attrName, String attrValueType, String attrValue)
    {
        // The constructor assigns through the setters, so any logic added to them also applies to
        // new instances.
        setAttrName(attrName);
        setAttrValueType(attrValueType);
        setAttrValue(attrValue);
    }

    /* *************************************************************************************************************
        static factories
    ************************************************************************************************************* */
    public static AttributeData parse(BFacets slotFacets, String attributeName)
    {
        // For attributeName "unit", the keys read are "nano_attr_unit" and "nano_attr_type_unit".
        String attrValue = slotFacets.gets("nano_attr_" + attributeName, null);
        String attrType = slotFacets.gets( "nano_attr_type_" + attributeName, null);

        // Both facets are required. If either one is absent, null is returned.
        if (attrValue == null || attrType == null) { return null;}
        else { return new AttributeData(attributeName, attrType, attrValue); }
    }

    public static AttributeData parse(Object serializedAttribute)
    {
        // Anything other than an Array is logged and gives null.
        if (! (serializedAttribute instanceof Array))
        {
            LOGGER.severe(String.format("[AttributeData.parse()]: Unexpected Data type. Expected: 'Array', Received: '%s'.\nSkipping attribute.", serializedAttribute.getClass()));
            return null;
        }
        else
        {
            Array attributeArray = (Array) serializedAttribute;

            // The Array must hold exactly three elements. Any other size is logged and gives null.
            if (attributeArray.size() != 3)
            {
                LOGGER.severe(String.format("[AttributeData.parse()]: Unexpected Data. Expected: '%s[%d]', Received: '%s[%d]'.\nSkipping attribute.", Array.class, 3, serializedAttribute.getClass(), attributeArray.size()));
                return null;
            }
            else
            {
                // The wire order is type, name, value, while the constructor takes name, type,
                // value. That is why the indexes appear as 1, 0, 2.
                AttributeData attributeData = new AttributeData
                (
                    attributeArray.get(1).toString(),                                 /* attribute name - string*/
                    null != attributeArray.get(0) ? attributeArray.get(0).toString() : "Undefined",   /* attribute value type - string */
                    attributeArray.get(2).toString()                                  /* attribute value - string*/
                );

                return attributeData;
            }
        }
    }

    /* *************************************************************************************************************
        getters and setters
    ************************************************************************************************************* */
    public String getAttrName() {
        return _attrName;
    }

    public void setAttrName(String attrName) {
        _attrName = attrName;
    }

    public String getAttrValueType() {
        return _attrValueType;
    }

    public void setAttrValueType(String attrValueType) {
        _attrValueType = attrValueType;
    }

    public String getAttrValue() {
        return _attrValue;
    }

    public void setAttrValue(String attrValue) {
        _attrValue = attrValue;
    }

    /* *************************************************************************************************************
        Object overrides
    ************************************************************************************************************* */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // An exact class match is required, so an instance of a subclass never equals an instance
        // of this class.
        if (o == null || getClass() != o.getClass()) return false;
        AttributeData that = (AttributeData) o;
        // Objects.equals compares the fields with null safety, so two null fields count as equal.
        return Objects.equals(_attrName, that._attrName) && Objects.equals(_attrValueType, that._attrValueType) && Objects.equals(_attrValue, that._attrValue);
    }

    @Override
    public int hashCode()
    {
        // This hashes the same three fields that equals compares, which keeps equal objects' hash
        // codes equal.
        return Objects.hash(_attrName, _attrValueType, _attrValue);
    }

    @Override
    public String toString()
    {
        // For name "unit", type "String" and value "degC", this gives
        // AttributeData{unit[String]=degC}.
        return "AttributeData{" +
            _attrName + '[' + _attrValueType + "]=" + _attrValue +
            '}';
    }
}
