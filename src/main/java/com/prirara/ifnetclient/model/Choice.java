/*
 * Maps raw values to display names for a slot, built either from a given map or parsed from a
 * comma-separated range attribute. Lookups go both ways: from value to name with a default-name
 * fallback, and from name back to value. An empty map means the choice is unrestricted, and then
 * unknown values show as their own text.
 */
package com.prirara.ifnetclient.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Choice implements ISlotModifier {
	
	public Choice(HashMap<Object, String> withOptions, String withDefaultName, String withId) { this(withOptions, withDefaultName, withId, true); }
	
	public Choice(HashMap<Object, String> withOptions, String withDefaultName, String withId, boolean isEditable) {
		definedChoices = withOptions;
		displayNameForUnknownValue = withDefaultName;
		Id = withId;
		// Each new instance takes the current value of the shared counter and then increments it,
		// so the first Choice gets 1. toString prints this number after the id.
		instanceNr = createdInstances++; this.isEditable = isEditable;
	}
	
	public static Choice Empty() { return Empty("", true); }
	public static Choice Empty(String withId, boolean isEditable) { return new Choice(new HashMap<>(), "", withId, isEditable); }
	
	/**
	 * An option without an explicit value takes the previous value plus one, stored as a Double
	 * key. "5=High,Low" gives 5.0→High and 6.0→Low, and "Off,On" gives 0.0→Off and 1.0→On.
	 */
	public static Choice FromRangeAttribute(String attributeData) {
		double currentValue = -1;
		HashMap valuesAndNames = new HashMap<Object, String>();
		// The -1 limit keeps trailing empty options, so an empty attribute still yields one entry,
		// 0.0, with an empty name.
		for (String option : attributeData.split("[,]", -1)) {
			currentValue+=1;
			String [] valueAndName = option.split("=");
			currentValue = valueAndName.length > 1 ? Double.parseDouble(valueAndName[0]) : currentValue;
			valuesAndNames.put(currentValue, valueAndName[valueAndName.length-1]);
		}
		return new Choice(valuesAndNames, "", "range_attribute");
	}
	
	@Override
	public String toString() { return String.format("%1$s:%2$s", getId(), instanceNr); }
	
	public boolean isEditable() {
		return isEditable;
	}

	private int instanceNr = 1;
	private static int createdInstances = 1;
	//region Id
	private String Id;
	public final String getId() { return Id; }
	//endregion
	//region DisplayNamesForValues
	private HashMap<Object, String> definedChoices;
	private boolean isEditable;
	//endregion
	
	public final String [] AllowedChoicesNames() { return definedChoices.values().size() > 0 ? definedChoices.values().toArray(new String[0]): new String[]{}; }
	public final String DisplayNameForValue(Object value) {
		if (value == null)
		{
			return displayNameForUnknownValue;
		}
		else if (definedChoices.containsKey(value))
		{
			return definedChoices.get(value);
		}

		// A value that is not in the map shows the default name when choices are defined. When no
		// choices are defined, it shows its own text.
		return Count() > 0 ? displayNameForUnknownValue : value.toString();
	}
	//region DisplayNameForUnknownValue
	private String displayNameForUnknownValue;
	public final String DisplayNameForUnknownValue() { return displayNameForUnknownValue; }
	//endregion
	public final Object ValueForChoice(String chosenDisplayName) {
		// Reverse lookup: the value whose display name matches the chosen one
		for (Map.Entry<Object, String> entry : definedChoices.entrySet()) {
			// If several values share the chosen name, which one matches depends on HashMap
			// iteration order. No match returns null.
			if (Objects.equals(entry.getValue(), chosenDisplayName)) {
				return entry.getKey();
			}
		}
		return null;
	}
	
	public int Count() {
		return definedChoices.size();
	}
	public boolean IsRestricted() {
		return Count() > 0;
	}
	public boolean IsUnrestricted() {
		return Count() == 0;
	}
	
	/**
	 * Folds the id, the default name and every key and name into the hash, using a multiplier of
	 * 397 and XOR.
	 */
	@Override
	public int hashCode() {
		int hash = getId() != null ? getId().hashCode() : 0;
		hash = hash*397 ^ (displayNameForUnknownValue != null ? displayNameForUnknownValue.hashCode() : 0);
		for (Map.Entry<Object, String> entry: definedChoices.entrySet()) {
			hash = hash*397 ^ (entry.getKey() != null ? entry.getKey().hashCode() : 0);
			hash = hash*397 ^ (entry.getValue() != null ? entry.getValue().hashCode() : 0);
		}
		return hash;
	}
	
	public final boolean equals(Choice other) {
		if (other == null) { return false; }
		return (this.getId() == other.getId() || this.getId() != null && this.getId().equals(other.getId()))
		&&
		Objects.equals(this.displayNameForUnknownValue, other.displayNameForUnknownValue)
		&&
		Objects.equals(this.definedChoices, other.definedChoices);
	}
}
