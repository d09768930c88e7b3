package com.prirara.ifnetclient.model;

import com.prirara.ifnetclient.utils.Action0Param;
import com.prirara.ifnetclient.utils.Event;

/*
Common interface for all values being run from IFNET context. */
public interface IValue {
	SupportedValues getValueType();
	Object getTheValueObject();
	/**
	 * The value's own change event.
	 */
	Event<Action0Param> getOnChanged();
}
