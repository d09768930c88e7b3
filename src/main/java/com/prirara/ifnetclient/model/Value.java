package com.prirara.ifnetclient.model;

import com.prirara.ifnetclient.utils.Action0Param;
import com.prirara.ifnetclient.utils.Event;

import java.time.LocalDateTime;

/*
	Different value implementations reflecting the different data types
	IFNET is supporting. All values support the Change event being
	launched when thier content is modified.
	*/
public final class Value
{
	public static AnyValue<Null> getNone() { return NoValue.Self; }

	//region Subtypes
	/*
		Represent an optional value of any type the virtualization
		engine is supporting */
	public static abstract class AnyValue<T> implements IValue
	{
		public Event<Action0Param> OnChanged = new Event<>();
		@Override
		public final Event<Action0Param> getOnChanged() { return OnChanged; }

		@Override
		public final Object getTheValueObject() {
			return getTheValue();
		}

		//region TheValue
		public abstract T getTheValue();

		@Override
		public abstract SupportedValues getValueType();
		//endregion

		//region Events
		/*
			Push the new value set request to the upstream calls cascade */
		protected final void TriggerChangeEvent()
		{
			if (OnChanged != null)
			{
				// Listeners run synchronously in registration order; one that throws stops the
				// rest.
				for (Action0Param listener: OnChanged.listeners()) { listener.invoke(); }
			}
		}
		//endregion
	}

	public static final class Null
	{
		public static Null NULL = new Null();
	}

	/*
		For values which consideres the null value not supported,
		allow to set initial value via properties */
	public static abstract class SimpleValue<T> extends AnyValue<T>
	{
		//region TheValue
		protected T _value;
		public T getTheValue()
		{
			return _value;
		}
		//endregion

		//region Set
		protected final void Set(T newValue)
		{
			_value = newValue;
			// Constructors call Set, so the event fires during construction before any listener
			// can be attached.
			TriggerChangeEvent();
		}
		//endregion
	}

	public static final class Number extends SimpleValue<Double>
	{
		public Number(Double initialValue) { Set(initialValue); }

		@Override
		public SupportedValues getValueType()
		{
			return SupportedValues.Number;
		}
	}

	public static final class Text extends SimpleValue<String>
	{
		public Text(String initialValue) { Set(initialValue); }

		@Override
		public SupportedValues getValueType()
		{
			return SupportedValues.Text;
		}
	}

	public static final class Boolean extends SimpleValue<java.lang.Boolean>
	{
		public Boolean(java.lang.Boolean initialValue) { Set(initialValue); }

		@Override
		public SupportedValues getValueType()
		{
			return SupportedValues.Boolean;
		}
	}
	/*
		Text and identifier are the same from the value supported
		perspective. */
	public static final class Identifier extends SimpleValue<String>
	{
		public Identifier(String initialValue) { Set(initialValue); }

		@Override
		public SupportedValues getValueType()
		{
			// Reported as Text so consumers treat identifiers like plain strings.
			return SupportedValues.Text;
		}
	}

	public static final class Date extends SimpleValue<LocalDateTime>
	{
		public Date(LocalDateTime initialValue) { Set(initialValue); }

		@Override
		public SupportedValues getValueType()
		{
			return SupportedValues.Date;
		}
	}

	/*
		Tag was not assigned a value yet */
	public static final class NoValue extends AnyValue<Null>
	{
		/**
		 * Shared singleton returned by getNone; it carries no state.
		 */
		public static final NoValue Self = new NoValue();

		@Override
		public SupportedValues getValueType()
		{
			return SupportedValues.None;
		}

		//region TheValue
		public Null getTheValue()
		{
			// Returns null rather than Null.NULL, so callers see plain null for an unset tag.
			return null;
		}
		//endregion
	}

	public static final class CustomReadonlyText implements IValue
	{
		@Override
		public Object getTheValueObject() {
			// The provider is called twice when it returns non-null; a null result is shown as
			// empty text, while a missing provider gives null.
			return valueProvider == null ? null : valueProvider.invoke()!= null ? valueProvider.invoke() : "";
		}

		@Override
		public SupportedValues getValueType()
		{
			return SupportedValues.Text;
		}

		private ValueDescriptionProvider valueProvider;
		public CustomReadonlyText(ValueDescriptionProvider valueSource) { valueProvider = valueSource; }
		/**
		 * Fires only through TriggerChangeEvent.
		 */
		public Event<Action0Param> OnChanged = new Event<>();
		@Override
		public Event<Action0Param> getOnChanged() { return OnChanged; }

		@FunctionalInterface
		public interface ValueDescriptionProvider
		{
			String invoke();
		}

		/*
			Push the new value set request to the upstream calls cascade */
		public void TriggerChangeEvent() {
			if (OnChanged != null)
			{
				for (Action0Param listener: OnChanged.listeners()) { listener.invoke(); }
			}
		}
	}
	//endregion
}
