package com.prirara.nE2Link;

import com.prirara.nE2Link.security.BNanoUser;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoConfigAuth is the class model for a Nano Config Auth Settings.
 */
@NiagaraType
@NiagaraProperty(
  name = "user",
  type = "BNanoUser",
  defaultValue = "new BNanoUser(\"admin\", \"\",true)"
)
public class BNanoConfigAuth
  extends BConfig
{
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inheritance (BComponent) Info
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region Inheritance (BComponent) Info

  @Override
  public Type getType() { return TYPE; }
  /**
   * The default user is "admin" with an empty string as the second argument and true as the third.
   * Each new config gets this user through the property default.
   */
  public static final Type TYPE = Sys.loadType(BNanoConfigAuth.class);

//endregion Inheritance (BComponent) Info

//region Property "user"

  /**
   * Slot for the {@code user} property.
   * @see #getUser
   * @see #setUser
   */
  public static final Property user = newProperty( 0, new BNanoUser("admin", "",true), null );

  /**
   * Get the {@code user} property.
   * @see #user
   */
  public BNanoUser getUser() { return (BNanoUser)get( user ); }

  /**
   * Set the {@code user} property.
   * @see #user
   */
  public void setUser( BNanoUser v ) { set( user, v, null ); }

//endregion Property "user"

}
