/*
 * A named tag whose optional IValue content holds its value; a tag without content acts as a
 * marker. The value and its type are read through the content.
 */
package com.prirara.ifnetclient.model;

import com.prirara.ifnetclient.utils.Action0Param;
import com.prirara.ifnetclient.utils.Event;

public class Tag {
	public Event<Action0Param> OnValueChanged = new Event<>();
	//region Name
	private String Name;
	public final String getName() { return Name; }
	//endregion
	
	//region Content
	private IValue Content;
	public final IValue getContent() { return Content; }
	//endregion
	
	public final Object getTheValue() {
		return getContent() == null ? null : getContent().getTheValueObject();
	}
	
	public final SupportedValues getContentType() {
		// Content without a type reports None, while missing content reports null rather than
		// None.
		return getContent() == null ? null : getContent().getValueType() != null ? getContent().getValueType() : SupportedValues.None;
	}
	
	private Tag(String withName, IValue withValue) {
		Name = withName;
		Content = withValue;
	}
	
	public static Tag Marker(String withName) { return new Tag(withName, null); }
	public static Tag Create(String withName) { return Create(withName, null); }
	public static Tag Create(String withName, Object withInitialValue) {
		// The cast throws ClassCastException for any non-null argument that is not an IValue.
		IValue theValue = (IValue) withInitialValue;
		// A missing initial value yields a tag without content, as Marker does.
		if (theValue == null) { return new Tag(withName, null); }
		Tag created = new Tag(withName, theValue);
		return created;
	}
}
