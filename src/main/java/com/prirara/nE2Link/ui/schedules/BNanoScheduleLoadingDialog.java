/*
 * A modal option dialog shown while a component loads. show builds a message label from the
 * lexicon, centres the dialog on its owner, opens it and returns its result. Pressing OK leases
 * the target component and closes the dialog with result 1 only once the component reports that
 * its initialisation is complete. After open returns, a dialog still showing with result 0 is
 * closed with 2, and the message label is detached from its parent.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.BNanoComponent;
import com.tridium.ui.BOptionDialog;

import javax.baja.gx.BImage;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.util.Lexicon;

@NiagaraType
public class BNanoScheduleLoadingDialog
  extends BOptionDialog
{

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BNanoScheduleLoadingDialog.class);

  public BNanoScheduleLoadingDialog(BNanoComponent targetComponent, 
                                       BWidget owner, 
                                       String title, 
                                       BWidget content, 
                                       int buttons, 
                                       BImage icon, 
                                       String details)
  {
    // The buttons value and the details text are passed unchanged to the option dialog.
    super(owner, title, content, buttons, icon, details);
    this.targetComponent = targetComponent;
  }
  
  /**
   * Convenience call to create and open a modal dialog; pressing OK leases the
   * target component and closes the dialog once its initialisation is complete.
   * @param parent widget
   * @param targetComponent the component being loaded.
   * @return the dialog result.
   */
  public static int show(BWidget parent, BNanoComponent targetComponent)
  {
    Lexicon lex = TYPE.getModule().getLexicon();
    BLabel message = new BLabel(String.valueOf(lex.get("NanoSchedulerLoadingDialog.message")), BHalign.left);
    // Passes 1 as the buttons value and null details.
    BNanoScheduleLoadingDialog dialog = new BNanoScheduleLoadingDialog(targetComponent, 
                                                                       parent,
                                                                       lex.get("NanoSchedulerLoadingDialog.title"),
                                                                       message,
                                                                       1,
                                                                       WARNING_ICON, null);
    dialog.setBoundsCenteredOnOwner();
    dialog.open();
    // A result of 0 with the dialog still showing is closed with 2, so callers then see 2 rather
    // than 0.
    if (dialog.getResult() == 0 && dialog.isShowing())
    {
      // still showing without a result, so close it explicitly
      dialog.close(2);
    }
    // detach the message widget from the dialog
    if (message instanceof BWidget)
    {
      BWidget w = (BWidget)message;
      // The label is detached only when it still sits in a parent property, by putting a null
      // widget in its place.
      if (w.getPropertyInParent() != null)
      {
        BWidget wp = w.getParentWidget();
        wp.set(w.getPropertyInParent(), new BNullWidget());
      }
    }
    return dialog.getResult();
  }

  @Override
  public void doButtonPressed(BWidgetEvent event)
  {
    BWidget src = event.getWidget();
    if (src == getOkButton())
    {
      // Each OK press leases again. While initialisation is incomplete the dialog stays open, so
      // OK can be pressed again.
      targetComponent.lease(1, 10000L);
      if (targetComponent.getInitComplete())
      {
        close(1);
      }
    }
  }

  protected final Lexicon lex = getLexicon();
  /**
   * Set once in the constructor and used on each OK press.
   */
  protected BNanoComponent targetComponent;
}
