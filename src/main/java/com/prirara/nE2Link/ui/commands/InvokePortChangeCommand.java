/*
 * Changes a device's iFNet or HTTP port through its nE2 device extension after confirmation and
 * validated input. The user confirms first. A field editor dialog, loaded by reflection, is then
 * pre-filled with the current port from the target's port or httpPort property. It is shown again
 * until a value from 1 to 65535 is entered or the dialog is cancelled. The value is sent with
 * syncNanoInvocation, and the response code decides whether a restart notice or an error is shown.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.util.Lexicon;

public class InvokePortChangeCommand extends InvokeActionCommand
{

  public InvokePortChangeCommand(BWidget owner, BComponent target, Action action, Context context)
  {
    super(owner, target, action);
    this.target = target;
    this.action = action;
    this.context = context;
  }

  @Override
  public CommandArtifact doInvoke() throws Exception
  {
    if (target.isMounted())
      target.getComponentSpace().sync();

    // Only SetIfnetPort is labelled iFNet; every other action name is labelled HTTP in both the
    // title and the message.
    int response =
      BDialog.confirm(getShell(),
                      LEX.getText("WebService.confirmPortChange.title",
                                  new Object[] { isIFNetPortAction()? "iFNet" : "HTTP" } ),
                      LEX.getText("WebService.confirmPortChange.message",
                                  new Object[] { isIFNetPortAction()? "iFNet" : "HTTP"} ) );
    if (response != BDialog.YES)
      return null;

    BValue actionArg = null;
    BObject precision = null;

    // SetIfnetPort and SetHttpPort both read the port property, while SetHTTPPort, differing only
    // in letter case, reads httpPort.
    if (isIFNetPortAction() || isHttpPortAction())
    {
      Property defaultValProperty = target.getProperty("port");
      // The editor starts from a copy of the property's current numeric value.
      actionArg = ((BStatusNumeric)target.get(defaultValProperty)).getValueValue().newCopy();
      // The property's precision facet is kept for the editor, defaulting to 0 when absent.
      precision = target.getSlotFacets(defaultValProperty).get("precision", BInteger.make(0));
    } else if (isHTTPPortAction()) {
      Property defaultValProperty = target.getProperty("httpPort");
      actionArg = ((BStatusNumeric)target.get(defaultValProperty)).getValueValue().newCopy();
      precision = target.getSlotFacets(defaultValProperty).get("precision", BInteger.make(0));
    } else {
      // Any other action starts from its parameter default.
      actionArg = (BValue)target.getActionParameterDefault(action);
    }
    
    // If the action parameter default is null, don't proceed
    if (actionArg == null)
      return null;


    BFacets facets = target.getSlotFacets(action);
    // The action's facets gain the precision found above, so the editor formats the port like the
    // property does.
    facets = BFacets.make(facets, "precision", precision.toDataValue());

    boolean askForArg = true;
    while (askForArg)
    {
      String title = target.getDisplayName(action, null);
      try
      {
        Class<?> cls = Sys.loadClass("workbench", "javax.baja.workbench.fieldeditor.BWbFieldEditor");
        Method method = cls.getMethod("dialog", new Class[] { BWidget.class, String.class, BObject.class, Context.class });
        actionArg = (BValue)method.invoke(null, new Object[] {getShell(), title, actionArg, facets });

        if (actionArg == null)
          return null;

        // Validate the input
        if ((((BDouble) actionArg).getDouble() < 1) || (((BDouble) actionArg).getDouble() > 65535))
        {
          BDialog.error(getShell(), LEX.get("WebService.portChangeError",
                                            "Incorrect port. Please input a value between 1 and 65535."));
        } else {
          askForArg = false;
        }
      }
      catch (InvocationTargetException exception)
      {
        // An error thrown from the dialog shows the same range message and prompts again.
        BDialog.error(getShell(), LEX.get("WebService.portChangeError",
                                  "Incorrect port. Please input a value between 1 and 65535."));
        askForArg = true;
      }
    }

    // Only nano components yield a device extension; for other targets an access-failure error is
    // shown instead.
    BNe2DeviceExt nanoController = ((target instanceof BNanoBaseComponent) ?
                                         ((BNanoBaseComponent)target).getNe2DeviceExt() : null);
    
    if (nanoController != null)
    {
      // The action's property form and the context given to the constructor are sent along with
      // the new port.
      BNanoInvocationArg nanoInvocationArg = new BNanoInvocationArg((BNanoBaseComponent) target,
                                                                    (Property) action.asProperty(), actionArg, context);
      BResponseResults results =
        (BResponseResults) nanoController.syncNanoInvocation(nanoInvocationArg);
      // A response code of ok reports success and asks for a device restart; any other results are
      // shown in the error text.
      if (results.getResponseCode().equals(BResponseCode.ok))
      {
        BDialog.info(getShell(),
                     LEX.get("WebService.portChangeSuccess",
                             "Port changed. Please restart device for the change to take effect."));
      } else {
      BDialog.error(getShell(), LEX.getText("WebService.portChangeInvocationFailure",
                                            new Object[] { results }));
      }
    } else {
      BDialog.error(getShell(), LEX.getText("WebService.controllerAccessFailure",
                                    new Object[] { "Cannot find nE2 Device Extension." } ));
    }
    
    return null;
  }

  /**
   * Each name check is an exact, case-sensitive match on the action name.
   */
  private boolean isHTTPPortAction()
  {
    return action.getName().equals("SetHTTPPort");
  }
  
  private boolean isHttpPortAction()
  {
    return action.getName().equals("SetHttpPort");
  }

  private boolean isIFNetPortAction()
  {
    return action.getName().equals("SetIfnetPort");
  }
  
  private BComponent          target;
  private Action              action;
  private Context             context;

  /**
   * Lexicon of this command's class, holding the WebService messages; the LEX.get calls carry
   * English fallbacks.
   */
  private static final Lexicon LEX = Lexicon.make(InvokePortChangeCommand.class);
}
