package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Enumeration for tracking upgrade status (OS or libraries) of the remote device.
 */
@NiagaraType
@NiagaraEnum(
		defaultValue = "none",
		range =
				{
						@Range(ordinal = 0, value = "none")
						, @Range(ordinal = 1, value = "inProgress")
						, @Range(ordinal = 2, value = "finished")
						, @Range(ordinal = 3, value = "error")
				}
)
@SuppressWarnings("unused")
public final class BUpgradingStatus extends BFrozenEnum
{
	//region Enum Range

	/** No upgrade in progress. */
	public static final int NONE = 0;
	/** Upgrade in progress. */
	public static final int IN_PROGRESS = 1;
	/** Finished upgrade. */
	public static final int FINISHED = 2;
	/** Error during upgrade. */
	public static final int ERROR = 3;


	/** Singleton instance for {@link #none}. */
	public static final BUpgradingStatus none = new BUpgradingStatus(NONE);
	/** Singleton instance for {@link #inProgress}. */
	public static final BUpgradingStatus inProgress = new BUpgradingStatus(IN_PROGRESS);
	/** Singleton instance for {@link #finished}. */
	public static final BUpgradingStatus finished = new BUpgradingStatus(FINISHED);
	/** Singleton instance for {@link #error}. */
	public static final BUpgradingStatus error = new BUpgradingStatus(ERROR);

	//endregion

	//region Factory Methods

	/**
	 * Factory method with ordinal.
	 * @param ordinal the index value of the {@link BUpgradingStatus} enum.
	 * @return the {@link BUpgradingStatus} instance for the specified ordinal.
	 */
	public static BUpgradingStatus make(int ordinal)
	{
		// Passing false to get is expected to make an unknown ordinal return null instead of
		// throwing; make(String) has no such flag.
		return (BUpgradingStatus)none.getRange().get(ordinal, false);
	}

	/**
	 * Factory method with tag.
	 * @param name the tag string corresponding to the {@link BUpgradingStatus} enum.
	 * @return the {@link BUpgradingStatus} instance for the specified tag string.
	 */
	public static BUpgradingStatus make(String name)
	{
		return (BUpgradingStatus)none.getRange().get(name);
	}

	//endregion

	//region Constructor

	private BUpgradingStatus(int ordinal) {super(ordinal);}

	//endregion

	//region Type

	@Override
	public Type getType() { return TYPE; }

	/**
	 * The {@link Type} of this class.
	 */
	public static final Type TYPE = Sys.loadType(BUpgradingStatus.class);

	//endregion

	//region public members

	/**
	 * Default value, set to {@link #none}.
	 */
	public static final BUpgradingStatus DEFAULT = none;

	//endregion

}
