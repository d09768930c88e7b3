package com.prirara.nE2Link.security;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BNanoStringAction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class stores the credentials of nano users as used by nE2Link
 */
@NiagaraType
@NiagaraAction(
    name = "cp",
    parameterType = "BComponent",
    defaultValue = "new BComponent()",
    flags = 0,
    facets = {
        @Facet(name = "BFacets.FIELD_EDITOR", value = "\"nE2Link:ChangeNanoPasswordFE\"")
    }
)
@NiagaraProperties({
    @NiagaraProperty(
        name = "password",
        type = "BNanoPassword",
        defaultValue = "BNanoPassword.make(\"\", BNanoUser.DEFAULT_PASSPHRASE)",
        flags = Flags.HIDDEN
    ),
    @NiagaraProperty(
        name = "disablePasswordChange",
        type = "boolean",
        defaultValue = "false", 
        flags = Flags.HIDDEN
    )
})

public class BNanoUser
    extends BNanoBaseComponent {
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "password"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>password</code> property.
   * Niagara stored password.
   * @see com.prirara.nE2Link.security.BNanoUser#getPassword
   * @see com.prirara.nE2Link.security.BNanoUser#setPassword
   */
  public static final Property password = newProperty(Flags.HIDDEN, BNanoPassword.make("", BNanoUser.DEFAULT_PASSPHRASE), null);

  /**
   * Get the <code>password</code> property.
   * Niagara stored password.
   * @see com.prirara.nE2Link.security.BNanoUser#password
   */
  public BNanoPassword getPassword() {
    return (BNanoPassword) get(password);
  }

  /**
   * Set the <code>password</code> property.
   * Niagara stored password.
   * @see com.prirara.nE2Link.security.BNanoUser#password
   */
  public void setPassword(BNanoPassword v) {
    set(password, v, null);
  }

////////////////////////////////////////////////////////////////
// Property "disablePasswordChange"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>disablePasswordChange</code> property.
   * Indicates if the user can change its assigned password
   * @see com.prirara.nE2Link.security.BNanoUser#getDisablePasswordChange
   * @see com.prirara.nE2Link.security.BNanoUser#setDisablePasswordChange
   */
  public static final Property disablePasswordChange = newProperty(Flags.HIDDEN, false,null);

  /**
   * Get the <code>disablePasswordChange</code> property.
   * Indicates if the user can change its assigned password
   * @see com.prirara.nE2Link.security.BNanoUser#disablePasswordChange
   */
  public boolean getDisablePasswordChange() {
    return getBoolean(disablePasswordChange);
  }

  /**
   * Set the <code>disablePasswordChange</code> property.
   * Indicates if the user can change its assigned password
   * @see com.prirara.nE2Link.security.BNanoUser#disablePasswordChange
   */
  public void setDisablePasswordChange(boolean v) {
    setBoolean(disablePasswordChange, v, null);
  }

////////////////////////////////////////////////////////////////
// Action "cp"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>cp</code> action.
   * @see com.prirara.nE2Link.security.BNanoUser#cp
   */
  public static final Action cp = newAction(0, new BComponent(), BFacets.make("fieldEditor", "nE2Link:ChangeNanoPasswordFE"));

  /**
   * Invoke the cp action.
   * @see com.prirara.nE2Link.security.BNanoUser#cp
   */
  public void cp(BComponent parameter) {
    invoke(cp, parameter, null);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoUser.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/


  static final String DEFAULT_PASSPHRASE = "PASSPHRASE_PLACEHOLDER";

  public BNanoUser() {
    super();
  }

  // With only a name given, password change is disabled by default.
  public BNanoUser(String name) {
    this(name, true);
  }

  public BNanoUser(String name, boolean disablePasswordChange) {
    this.setNanoName(name);
    this.setDisablePasswordChange(disablePasswordChange);
  }

  // The plain password is wrapped with DEFAULT_PASSPHRASE, the same phrase the password property's
  // default uses.
  public BNanoUser(String name, String password, boolean disablePasswordChange) {
    this(name, disablePasswordChange);
    this.setPassword(BNanoPassword.make(password, DEFAULT_PASSPHRASE));
    this.setDisablePasswordChange(disablePasswordChange);
  }

  // The cp action is given this user as its parameter
  @Override
  public BValue getActionParameterDefault(Action action) {

    if (action.getName().equals("cp")) {
      return this;
    }

    return super.getActionParameterDefault(action);
  }

  @Override
  public void changed(Property property, Context context) {
    // Changes made before the component is running are ignored; started() applies the current
    // disablePasswordChange value, so nothing is lost.
    if (!this.isRunning()) {
      return;
    }

    // Only this property drives cp visibility: true hides the action and false shows it again.
    if (property.equals(disablePasswordChange)) {
      setCpActionVisibility(getDisablePasswordChange());
    }

    super.changed(property, context);
  }

  @Override
  public void started() throws Exception {
    // The lookup is by the fixed name "ChangePassword"; when the nano side has no such entry,
    // nothing is hidden.
    Property changePasswordProp = nanoActionsByName.get("ChangePassword");

    // If the nano side exposes its own ChangePassword action, hide it
    // (to avoid conflict of 2 change password menus)
    if (changePasswordProp != null) {
      BValue propVal =  get(changePasswordProp);

      // Only a BNanoStringAction is hidden, matching the only kind doCp can forward to.
      if (propVal instanceof BNanoStringAction) {
        setFlags(changePasswordProp, Flags.HIDDEN);
      }

    }

    // This must run at start because changed() ignores the value until the component is running.
    setCpActionVisibility(getDisablePasswordChange());

    super.started();
  }

  private void setCpActionVisibility(boolean changePasswordDisabled) {
    // Only the HIDDEN bit is toggled, so any other flags already on cp are kept.
    int cpFlags = getFlags(cp);
    setFlags(cp, changePasswordDisabled ? cpFlags | Flags.HIDDEN : cpFlags & ~Flags.HIDDEN);
  }

  @Override
  public String getDisplayName(Slot slot, Context cx) {
    // The slot is matched by name, so this label follows the action if the slot is looked up by
    // name.
    if (slot.getName().equals("cp")) {
      return "Change Password";
    }

    return super.getDisplayName(slot, cx);
  }

  // Forwards manual password change to the nano side user if the a user password change
  // action exists on the nano side
  public void doCp(BComponent userComponent) {
      // A parameter that is not a BNanoUser is ignored and nothing is forwarded.
      if (!(userComponent instanceof BNanoUser))
          return;

    BNanoUser userBeforeUpdate = (BNanoUser) userComponent.as(BNanoUser.class);

    // Forward the new password to nano instance if the associated action exists
    // on nano side
    Property changePasswordProp = nanoActionsByName.get("ChangePassword");

    // With no nano-side ChangePassword action, the change stays in Niagara only and the call
    // returns quietly.
    if (changePasswordProp != null) {
      BValue propVal =  get(changePasswordProp);

      if (propVal instanceof BNanoStringAction) {
        BNanoStringAction changePasswordAction = (BNanoStringAction) propVal;
        try {
          // The forwarded value is this user's stored password, not anything read from the
          // parameter.
          String newPwd = this.getPassword().getDecryptedPassword();
          LOGGER.finest("PASSWORD CHANGED in Niagara!!");
          LOGGER.finest("Forwarding password to Nano controller!");
          changePasswordAction.invoke(this, BString.make(newPwd));
        } catch(Exception e) {
          // Any failure is rethrown unchecked so that the caller of the cp action sees the
          // forwarding error.
          e.printStackTrace();
          throw new RuntimeException("Password could not be forwarded to Nano controller", e);
        }

      }
    }
  }

}
