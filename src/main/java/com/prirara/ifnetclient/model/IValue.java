package com.prirara.ifnetclient.model;

import com.prirara.ifnetclient.utils.Action0Param;
import com.prirara.ifnetclient.utils.Event;

/*
Common interface for all values being run from IFNET context. */
public interface IValue {
	SupportedValues getValueType();
	Object getTheValueObject();
	/**
	 * Interface fields are static, so this single event is shared by every implementation.
	 */
	public Event<Action0Param> OnChanged = new Event<>();
}
