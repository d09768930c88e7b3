/*
 * Enumerates calendar months with numeric codes, plus codes for odd months, even months and any
 * month. Each constant registers itself in a shared code-to-constant map, so forValue can turn a
 * stored number back into a constant, and toString gives the display text.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import java.util.HashMap;

public enum Month
{

	January(1),
	February(2),
	March(3),
	April(4),
	May(5),
	June(6),
	July(7),
	August(8),
	September(9),
	October(10),
	November(11),
	December(12),
	Odd(13),
	Even(14),

	Any(255);

	public final static int SIZE = 32;

	private int intValue;
	private static HashMap<Integer, Month> mappings;
	/**
	 * The map is created lazily because enum constants are built before the class's other static
	 * fields are initialized. A map set in a field initializer would still be null when the
	 * constructors call put.
	 */
	private static HashMap<Integer, Month> getMappings()
	{
		if (mappings == null)
		{
			synchronized (Month.class)
			{
				if (mappings == null)
				{
					mappings = new HashMap<Integer, Month>();
				}
			}
		}
		return mappings;
	}

	private Month(int value)
	{
		intValue = value;
		Month.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Returns null for codes with no constant, e.g. 0 or 15.
	 */
	public static Month forValue(int value)
	{
		return getMappings().get(value);
	}

	@Override
	public String toString() {

		if (equals(Any)) {

			return "Any Month";

		}

		else if (equals(January)) {

			return "January";

		}

		else if (equals(February)) {

			return "February";

		}

		else if (equals(March)) {

			return "March";

		}

		else if (equals(April)) {

			return "April";

		}

		else if (equals(May))
		{

			return "May";

		}

		else if (equals(June)) {

			return "June";

		}

		else if (equals(July)) {

			return "July";

		}

		else if (equals(August)) {

			return "August";

		}

		else if (equals(September)) {

			return "September";

		}

		else if (equals(October)) {

			return "October";

		}

		else if (equals(November)) {

			return "November";

		}

		else if (equals(December)) {

			return "December";

		}

		else if (equals(Odd)) {

			return "Odd Months";

		}

		else if (equals(Even)) {

			return "Even Months";

		}

		else {

			return "";

		}
	}

}
