package com.prirara.nE2Link.jobs;

import java.util.Locale;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.util.Lexicon;

/**
 * Handles script strings of the form {component.property}, e.g. "{discovered.bacnetProp}".
 */
public class ScriptHelper
{
	protected static Lexicon LEX = Lexicon.make(BNanoDiscoverJob.class);
	protected static String  MODULE = LEX.module.getModuleName();

	public static final String SCRIPT_START = "{";
	public static final String SCRIPT_END = "}";
	public static final String SCRIPT_SEPARATOR = ".";

	public static final String DISCOVERED_OBJECT_REF = "discovered";

	/**
	 * Converts a generic value back to an instance of a specific BValue for use in setting the property value for import to
	 * the JEN.
	 *
	 * @param value The value to convert
	 * @return The matching BValue, or null if the value type is not supported
	 */
	public static BValue niagaraValueFromObject(Object value)
	{
		// Any type not listed, including null, leaves this null.
		BValue returnValue = null;
		if (value instanceof String)
		{
			returnValue = BString.make((String) value);
		}
		else if (value instanceof Integer)
		{
			returnValue = BInteger.make((Integer) value);
		}
		else if (value instanceof Long)
		{
			returnValue = BLong.make((Long) value);
		}
		else if (value instanceof Double)
		{
			returnValue = BDouble.make((Double) value);
		}
		else if (value instanceof Boolean)
		{
			returnValue = BBoolean.make((Boolean) value);
		}
		else if (value instanceof BSimple)
		{
			returnValue = (BSimple) value;
		}
		else if (value instanceof BComplex)
		{
			// Complex values are copied, so the result can be placed in a new parent without
			// taking the source from its own.
			returnValue = ((BComplex) value).newCopy();
		}

		return returnValue;
	}

	/**
	 * Checks whether the String Value passed in is a script.
	 *
	 * @param value The String value to check
	 * @return True if the String value is a script, false if it is not
	 */
	public static boolean isScript(Object value)
	{
		if (value instanceof String 
		|| value instanceof BString)
		{
			String scriptString = null;
			if( value instanceof BString ){
				scriptString = ((BString)value).getString();
			}
			else{
				scriptString = (String)value;
			}
				
			// All three checks are needed. "{abc}" is not a script because it has no separator.
			return scriptString.startsWith(SCRIPT_START) 
					&& scriptString.endsWith(SCRIPT_END)
					&& scriptString.contains(SCRIPT_SEPARATOR);
		}

		return false;
	}

	/**
	 * Returns the component reference string from a specifc script. If the script string is not a script it will return an
	 * empty string.
	 *
	 * @param scriptString The Script string to get the component reference from
	 * @return The component reference string extracted from the provided script string
	 */
	public static String getComponentReference(String scriptString)
	{
		String scriptRef = "";
		if (isScript(scriptString))
		{
			int beginIndex = SCRIPT_START.length();
			// Uses the first separator. For "{a.b.c}" the component is "a".
			int endIndex = scriptString.indexOf(SCRIPT_SEPARATOR);

			scriptRef = scriptString.substring(beginIndex, endIndex);
		}
		return scriptRef;
	}

	/**
	 * Returns the property reference string from a specifc script. If the script string is not a script it will return an
	 * empty string.
	 *
	 * @param scriptString The Script string to get the property reference from
	 * @return The property reference string extracted from the provided script string
	 */
	public static String getPropertyReference(String scriptString)
	{
		String propertyRef = "";
		if (isScript(scriptString))
		{
			// Everything after the first separator goes to the property. For "{a.b.c}" the
			// property is "b.c".
			int beginIndex = scriptString.indexOf(SCRIPT_SEPARATOR) + 1;
			int endIndex = scriptString.length() - SCRIPT_END.length();

			propertyRef = scriptString.substring(beginIndex, endIndex);
		}
		return propertyRef;
	}

	/**
	 * Returns true if script is a reference to a discovered object. This is useful as property values of this type often need
	 * modification prior to import to the JEN.
	 *
	 * @param scriptString The script to test
	 * @return true if the script is a script reference to another discovered object, otherwise false.
	 */
	public static boolean isDiscoveredObjectReference(String scriptString)
	{
		if(!isScript(scriptString))
		{
			return false;
		}

		String scriptType = getComponentReference(scriptString);
		return DISCOVERED_OBJECT_REF.equals(scriptType);
	}

	/**
	 * Fixes the script string so the property is valid to import to the JEN.
	 *
	 * @param value The actual property value
	 * @param jsonFormatVersion The version of code used to parse the discovered device response - used as the format of the
	 *                          discovered data can change.
	 * @return The corrected property value
	 */
	public static Object fixScriptReferences(Object value, int jsonFormatVersion)
	{
		// Only plain Strings are rewritten. BString and other values pass through unchanged.
		if (!(value instanceof String))
			return value;

		String strValue = (String)value;

		String newPropRef = null;
		// The discovered-object check goes first because such strings also pass isScript.
		if (isDiscoveredObjectReference(strValue))
		{
			// just need to transform the property string - i.e. bacnetProp -> BACNETPROP
			newPropRef = makeValidSlotNameForDiscoveredObject (getPropertyReference(strValue), jsonFormatVersion);
		}
		else if (isScript(strValue))
		{
			// Currently the only standard reference type is a BacNet "Id".  However, when importing this into the JEN it
			// requires modifying to "globalIndex" as the data model does not include a slot called "Id".

			newPropRef = getPropertyReference(strValue);
			switch (newPropRef)
			{
				case "Id":
					newPropRef = "globalIndex";
					break;

				// Properties not in this switch keep the original string unchanged.
				default:
					newPropRef = null;
					break;
			}
		}

		// The script is rebuilt from its parts, e.g. "{x.Id}" becomes "{x.globalIndex}".
		if (newPropRef != null)
		{
			strValue = SCRIPT_START
					+ getComponentReference(strValue)
					+ SCRIPT_SEPARATOR
					+ newPropRef
					+ SCRIPT_END;
		}

		return strValue;
	}

	/**
	 * Makes a valid slot name for discovered object from a property name in the discovered object.  Generally
	 * <b><i>BACNETOBJECTID</i></b> would be constructed from <b><i>bacnetObjectId</i></b> .
	 * The format of the discovery data is dependant on the version of code used to parse the response.
	 *
	 * @param jsonPropertyName The name of the property from the Discovered Object
	 * @param jsonFormatVersion The version of code used to parse the discovered device response - used as the format of the
	 *                          discovered data can change
	 * @return A correctly formatted slot name for the property
	 */
	public static String makeValidSlotNameForDiscoveredObject(String jsonPropertyName, int jsonFormatVersion)
	{
		// Only format 1 is known. Any other version throws instead of guessing a slot name.
		switch(jsonFormatVersion)
		{
			case 1:
				// Uses Locale.ROOT so the upper-casing does not depend on the host locale. The
				// name is then escaped, because slot names may not hold some characters.
				jsonPropertyName = jsonPropertyName.toUpperCase(Locale.ROOT).trim();
				return SlotPath.escape(jsonPropertyName);

			default:
				throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion", new Object[] {jsonFormatVersion});
		}
	}
}
