package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class holds information about the nano connection status
 */
@NiagaraType
@NiagaraProperties({
  // Flags value 3 is passed unchanged to newProperty for the status slot.
  @NiagaraProperty(
    name = "status",
    type = "BConnectionStatus",
    defaultValue = "BConnectionStatus.DEFAULT",
    flags = 3
  ),
  @NiagaraProperty(
    name = "retryAfter",
    type = "BRelTime",
    facets = @Facet(name = "BFacets.SHOW_MILLISECONDS", value = "false"),
    defaultValue = "BRelTime.make(1000L)"
  )
}
)

public class BNanoConnection extends BComponent {

////////////////////////////////////////////////////////////////
// Property "status"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code status} property.
   * @see BNanoConnection#getStatus
   * @see BNanoConnection#setStatus
   */
  public static final Property status = newProperty(3, BConnectionStatus.DEFAULT, null);

  /**
   * Get the {@code status} property.
   * @see BNanoConnection#status
   */
  public BConnectionStatus getStatus() {
    // Holds the current connection status; it starts as BConnectionStatus.DEFAULT.
    return (BConnectionStatus) get(status);
  }

  /**
   * Set the {@code status} property.
   * @see BNanoConnection#status
   */
  public void setStatus(BConnectionStatus v) {
    set(status, v, null);
  }

////////////////////////////////////////////////////////////////
// Property "retryAfter"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code retryAfter} property.
   * @see BNanoConnection#getRetryAfter
   * @see BNanoConnection#setRetryAfter
   */
  public static final Property retryAfter = newProperty(0, BRelTime.make(1000L), BFacets.make("showMilliseconds", false));

  /**
   * Get the {@code retryAfter} property.
   * @see BNanoConnection#retryAfter
   */
  public BRelTime getRetryAfter() {
    // The default is 1000 ms, i.e. one second; milliseconds are hidden in the display facet.
    return (BRelTime) get(retryAfter);
  }

  /**
   * Set the {@code retryAfter} property.
   * @see BNanoConnection#retryAfter
   */
  public void setRetryAfter(BRelTime v) {
    set(retryAfter, v, null);
  }

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoConnection.class);

}
