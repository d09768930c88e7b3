/*
 * Edits a nano password in a masked text field without ever showing the stored password. Loading
 * writes a fixed placeholder of spaces when a password exists. A changed flag, set by the modified
 * action when the user types, decides whether save builds a new password from the typed text or
 * returns the current value unchanged.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.security.BNanoPassword;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.text.PasswordRenderer;
import javax.baja.ui.text.PasswordTextController;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType(agent = @AgentOn(types = "nE2Link:NanoPassword"))
@NiagaraAction(name = "modified")
public class BNanoPasswordFE extends BWbFieldEditor
{
    public BNanoPasswordFE()
    {
        // Masks the typed characters and blocks copying of the field's text.
        tboxPassword.setRenderer(new PasswordRenderer());
        tboxPassword.setController(new PasswordTextController());
        tboxPassword.setAllowCopying(false);

        // Typing fires two things: the modified action, which sets changed, and setModified, which
        // marks this editor dirty for saving.
        linkTo("link1", tboxPassword, BTextField.textModified, modified);
        linkTo("link2", tboxPassword, BTextField.textModified, setModified);
        linkTo("link3", tboxPassword, BTextField.actionPerformed, actionPerformed);

        setContent(tboxPassword);
    }

    protected void doSetReadonly(boolean readonly)
    {
        tboxPassword.setEditable(!readonly);
    }

    protected void doLoadValue(BObject value, Context context) throws Exception
    {
        if (!(value instanceof BNanoPassword))
        {
            throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(), "NanoPasswordFE.load.failed",
                new Object[]{BNanoPassword.TYPE.getTypeSpec().getTypeName(), asObject().getType().getTypeInfo().getTypeName()});
        }
        BNanoPassword nanoPassword = (BNanoPassword)value;
        String password = nanoPassword.getDecryptedPassword();
        // Six spaces stand in for any non-empty password so its length is not shown; an empty
        // password shows an empty field.
        tboxPassword.setText(password.isEmpty() ? "" : "      ");
        // Reset after setText so that text placed by loading does not count as a user change.
        changed = false;
    }

    protected BObject doSaveValue(BObject value, Context cx) throws Exception
    {
        // Without a user edit the placeholder text must not be saved, so the current value is
        // returned instead.
        if (changed)
        {
            String str = tboxPassword.getText();
            BNanoPassword newPassword = BNanoPassword.make(str);
            return newPassword;
        }
        return getCurrentValue();
    }

    /**
     * has the password been changed
     *
     * @return boolean value representing if this fe value has been changed
     */
    public boolean isChanged()
    {
        return changed;
    }

    /**
     * Internal method to handle modified actions.
     */
    public void doModified()
    {
        // Called through the modified action linked to textModified; the flag stays set until the
        // next load.
        changed = true;
    }

    private final BTextField tboxPassword = new BTextField("", 20);

    private boolean changed = false;

////////////////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////////////////

    @Override public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoPasswordFE.class);

////////////////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////////////////

    public static final Action modified = newAction(0, null);

    /**
     * Invoke the modified action.
     */
    public void modified() { invoke(modified, null, null); }
}
