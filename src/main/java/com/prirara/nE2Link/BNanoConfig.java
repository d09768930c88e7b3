package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoConfig is the class model for a Nano Configuration.
 */
@NiagaraType
@NiagaraProperties({
  // Both settings are nested BConfig children. Each config instance gets its own child copied from
  // the slot default.
  @NiagaraProperty(
    name = "authenticationSettings",
    type = "BNanoConfigAuth",
    defaultValue = "new BNanoConfigAuth()"
  ),
  @NiagaraProperty(
    name = "communicationSettings",
    type = "BNanoConfigComms",
    defaultValue = "new BNanoConfigComms()"
  )
})
public class BNanoConfig
  extends BConfig
{
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inheritance (BComponent) Info
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region Inheritance (BComponent) Info

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoConfig.class);

//endregion Inheritance (BComponent) Info

//region Property "authenticationSettings"

  /**
   * Slot for the {@code authenticationSettings} property.
   * @see #getAuthenticationSettings
   * @see #setAuthenticationSettings
   */
  public static final Property authenticationSettings = newProperty( 0, new BNanoConfigAuth(), null );

  /**
   * Get the {@code authenticationSettings} property.
   * @see #authenticationSettings
   */
  public BNanoConfigAuth getAuthenticationSettings() { return (BNanoConfigAuth)get( authenticationSettings ); }

  /**
   * Set the {@code authenticationSettings} property.
   * @see #authenticationSettings
   */
  public void setAuthenticationSettings( BNanoConfigAuth v ) { set( authenticationSettings, v, null ); }

//endregion Property "authenticationSettings"

//region Property "communicationSettings"

  /**
   * Slot for the {@code communicationSettings} property.
   * @see #getCommunicationSettings
   * @see #setCommunicationSettings
   */
  public static final Property communicationSettings = newProperty( 0, new BNanoConfigComms(), null );

  /**
   * Get the {@code communicationSettings} property.
   * @see #communicationSettings
   */
  public BNanoConfigComms getCommunicationSettings() { return (BNanoConfigComms)get( communicationSettings ); }

  /**
   * Set the {@code communicationSettings} property.
   * @see #communicationSettings
   */
  public void setCommunicationSettings( BNanoConfigComms v ) { set( communicationSettings, v, null ); }

//endregion Property "communicationSettings"

}
