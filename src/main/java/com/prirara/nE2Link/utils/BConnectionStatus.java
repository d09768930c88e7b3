package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Connection status enum for the application.
 */

@NiagaraType
@NiagaraEnum(
        range = {
                @Range(ordinal = 0, value = "connected"),
                @Range(ordinal = 1, value = "connecting"),
                @Range(ordinal = 2, value = "disconnected"),
                @Range(ordinal = 3, value = "disconnecting"),
                @Range(ordinal = 4, value = "permanentlyDisconnected")
        },
        defaultValue = "permanentlyDisconnected"
)
public final class BConnectionStatus
extends BFrozenEnum {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	/**
	 * Ordinal for "connected"
	 *
	 * @see #connected
	 */
	public static final int CONNECTED = 0;

	/**
	 * Ordinal for "connecting"
	 *
	 * @see #connecting
	 */
	public static final int CONNECTING = 1;

	/**
	 * Ordinal for "disconnected"
	 *
	 * @see #disconnected
	 */
	public static final int DISCONNECTED = 2;

	/**
	 * Ordinal for "disconnecting"
	 *
	 * @see #disconnecting
	 */
	public static final int DISCONNECTING = 3;

	/**
	 * Ordinal for "permanentlyDisconnected"
	 *
	 * @see #permanentlyDisconnected
	 */
	public static final int PERMANENTLY_DISCONNECTED = 4;

	/**
	 * connected.
	 *
	 * @see #CONNECTED
	 */
	public static final BConnectionStatus connected = new BConnectionStatus(CONNECTED);

	/**
	 * connecting.
	 *
	 * @see #CONNECTING
	 */
	public static final BConnectionStatus connecting = new BConnectionStatus(CONNECTING);

	/**
	 * disconnected.
	 *
	 * @see #DISCONNECTED
	 */
	public static final BConnectionStatus disconnected = new BConnectionStatus(DISCONNECTED);

	/**
	 * disconnecting.
	 *
	 * @see #DISCONNECTING
	 */
	public static final BConnectionStatus disconnecting = new BConnectionStatus(DISCONNECTING);

	/**
	 * permanentlyDisconnected.
	 *
	 * @see #PERMANENTLY_DISCONNECTED
	 */
	public static final BConnectionStatus permanentlyDisconnected = new BConnectionStatus(PERMANENTLY_DISCONNECTED);

	/**
	 * Factory method with ordinal.
	 */
	public static BConnectionStatus make(int ordinal) {
		return (BConnectionStatus)connected.getRange().get(ordinal, false);
	}

	/**
	 * Factory method with tag.
	 */
	public static BConnectionStatus make(String tag) {
		return (BConnectionStatus)connected.getRange().get(tag);
	}

	/**
	 * Private constructor.
	 */
	private BConnectionStatus(int ordinal) {
		super(ordinal);
	}

	// The default is ordinal 4, not 0, so an unset status shows as disconnected and uses the grey
	// icon.
	public static final BConnectionStatus DEFAULT = permanentlyDisconnected;

	// region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BConnectionStatus.class);

	// endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


	/**
	 * Gets corresponding display text of the application status
	 * @param applicationLoading whether the application is still loading
	 * @return Formatted status as display text
	 */
	public String getDisplayText(boolean applicationLoading) {
		// "--" is returned for DISCONNECTING, which falls through to default with no text of its
		// own.
		String status = "--";

		switch (getOrdinal()) {
			case CONNECTED:
				// applicationLoading matters only for CONNECTED. The second LEX.get argument is
				// the text used when the lexicon has no entry for the key.
				status = applicationLoading
						? LEX.get("ConnectionStatus.connected.loading", "Connected (Loading in Progress)")
						: LEX.get("ConnectionStatus.connected.ready", "Connected (Ready)");

				break;
			case CONNECTING:
				status = LEX.get("ConnectionStatus.connecting", "Connecting");
				break;
			case DISCONNECTED:
			// Both disconnected states share one text, so the two cannot be told apart on screen.
			case PERMANENTLY_DISCONNECTED:
				status = LEX.get("ConnectionStatus.disconnected", "Disconnected");
				break;
			case DISCONNECTING:
			default:
				break;
		}

		return status;
	}

	/**
	 * Gets corresponding status icon of the application
	 * @param applicationLoading whether the application is still loading
	 * @return {@link BIcon} from corresponding enum status
	 */
	public BIcon getConnectionIcon(boolean applicationLoading) {
		switch (getOrdinal()) {
			case BConnectionStatus.CONNECTED:
				// Loading while connected shows yellow, and green only once ready, matching the
				// two texts of getDisplayText.
				if(applicationLoading)
					return ICON_YELLOW;
				return ICON_GREEN;
			case BConnectionStatus.CONNECTING:
				return ICON_ORANGE;
			case BConnectionStatus.DISCONNECTED:
			case BConnectionStatus.PERMANENTLY_DISCONNECTED:
				return ICON_GREY;
			case BConnectionStatus.DISCONNECTING:
			default:
				// DISCONNECTING has no LED of its own and falls back to the inherited icon.
				return super.getIcon();
		}
	}


	// region Constants

	public static final String ICON_BASE_ORD = "module://nE2Link/rc/icons/connectionIcons/";
	// The icons are module ORDs, so each SVG name must exist under rc/icons/connectionIcons in the
	// nE2Link module.
	public static final BIcon ICON_GREY    = BIcon.make(ICON_BASE_ORD + "MISC_UI_LED_GREY.svg");
	public static final BIcon ICON_ORANGE  = BIcon.make(ICON_BASE_ORD + "MISC_UI_LED_ORANGE.svg");
	public static final BIcon ICON_YELLOW  = BIcon.make(ICON_BASE_ORD + "MISC_UI_LED_YELLOW.svg");
	public static final BIcon ICON_GREEN     = BIcon.make(ICON_BASE_ORD + "MISC_UI_LED_GREEN.svg");

	// endregion Constants

	private static final Lexicon LEX = Lexicon.make(BConnectionStatus.class);
}
