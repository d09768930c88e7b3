/*
 * Invokes an action on a component, with the confirmation text taken from a nano facet. It syncs
 * the component space, re-reads the action by name, and asks for confirmation when the action's
 * flags require it. The argument comes either from the constructor or from a field editor dialog
 * loaded by reflection. The action is then invoked on the target.
 */
package com.prirara.nE2Link.ui.commands;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.ui.util.UiLexicon;

public class InvokeNanoAction extends InvokeActionCommand
{

    public InvokeNanoAction(BWidget owner, BComponent target, Action action)
    {
        super(owner, target, action);
        this.target = target;
        this.action = action;
    }

    public InvokeNanoAction(BWidget owner, BComponent target, Action action, BValue val)
    {
        super(owner, target, action, val);
        this.target = target;
        this.action = action;
        actionArg = val;
    }

    @Override
    public CommandArtifact doInvoke()
            throws Exception
    {
        if (target.isMounted())
            target.getComponentSpace().sync();
        // Looking the action up again by name after the sync gives the slot as the target now
        // holds it.
        action = target.getAction(action.getName());

        if (Flags.isConfirmRequired(target, action))
        {
            String header = target.getDisplayName(action, null);
            // The nano_attr_confirmrequired facet supplies the confirmation message; a value of
            // "true" or an empty string falls back to the generic bajaui prompt naming the action.
            String title = action.getFacets().get("nano_attr_confirmrequired").toString();
            if (title.equals("true")||(title.equals("")))
                title = UiLexicon.bajaui().getText("invoke.confirm", new Object[] { action.getName() });
            if (BDialog.confirm(getShell(), header, title) != BDialog.YES)
                return null;
        }
        // An argument passed to the constructor is used as is, without prompting.
        BValue arg = actionArg;
        if (arg == null)
        {
            // An action with no parameter default is invoked with a null argument and no dialog.
            arg = target.getActionParameterDefault(action);
            if (arg != null)
                for (;;)
                {
                    BFacets facets = target.getSlotFacets(action);
                    String title = target.getDisplayName(action, null);
                    try
                    {
                        // The static dialog method of the workbench field editor is found by
                        // reflection and called with the shell, title, current argument and slot
                        // facets.
                        Class<?> cls = Sys.loadClass("workbench", "javax.baja.workbench.fieldeditor.BWbFieldEditor");
                        Method method = cls.getMethod("dialog", new Class[] {
                            BWidget.class, String.class, BObject.class, Context.class
                        });
                        arg = (BValue)method.invoke(null, new Object[] {
                            getShell(), title, arg, facets
                        });
                        // A null result means the user cancelled, which ends the command without
                        // invoking.
                        if (arg != null)
                            break;
                        return null;
                    }
                    catch (Throwable t)
                    {
                        Throwable e = t;
                        if (t instanceof InvocationTargetException)
                            e = ((InvocationTargetException)t).getTargetException();
                        String err = UiLexicon.bajaui().getText("invoke.input.error");
                        // A CannotSaveException shows its message, and the loop prompts again with
                        // the unchanged argument; any other error aborts.
                        if (e.getClass().getName().equals("javax.baja.workbench.CannotSaveException"))
                        {
                            BDialog.error(getShell(), title, err + "  " + e.getMessage(), e);
                        }
                        else
                        {
                            BDialog.error(getShell(), title, err, e);
                            return null;
                        }
                    }
                }
        }
        // The action runs with a null context.
        target.invoke(action, arg, null);
        return null;
    }

    private BComponent target;
    private Action action;
    private BValue actionArg;
}
