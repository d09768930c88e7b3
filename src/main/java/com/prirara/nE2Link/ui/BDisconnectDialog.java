/*
 * Modal dialog that warns a device connection is about to be dropped, shows a countdown, and
 * offers continue and terminate buttons. open() builds the dialog, centres it, blocks until it
 * closes and returns result. A background thread recomputes the remaining time every 100 ms and
 * rewrites the text until the extension stops reporting an imminent disconnect or the deadline
 * passes, then invokes requestClose. Both buttons are also linked to requestClose, so either press
 * runs its command and then closes the dialog. doRequestClose disables the buttons, interrupts the
 * thread, sets result to 1 and closes.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.ui.commands.ContinueConnectionCommand;
import com.prirara.nE2Link.ui.commands.TerminateConnectionCommand;
import com.prirara.nE2Link.utils.BSoftwareManager;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraAction(
name = "requestClose",
    flags = 20
)
public class BDisconnectDialog extends BDialog
{
  /**
   * Action fired by the button links and by the countdown thread; its handler is doRequestClose.
   */
  public static final Action requestClose = newAction(20, null);
  public void requestClose() { invoke(requestClose, null, null); }
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDisconnectDialog.class);

  private Context callContext;
  private BNe2DeviceExt ne2DeviceExt;
  BSoftwareManager softwareManager;
  private BAbsTime disconnectTime;

  private BTextEditor textEditor;
  BButton continueButton;
  BButton disconnectButton;
  
  Thread updateThread;
  
  /**
   * Stays 0 unless doRequestClose runs, which sets it to 1.
   */
  int result;

  public static int open(BWidget owner, String title, BNe2DeviceExt ne2DeviceExt, BAbsTime disconnectTime, Context callContext)
  {  
    BDisconnectDialog dlg = new BDisconnectDialog(owner, title, ne2DeviceExt,
            disconnectTime, callContext);    
   
    dlg.setBoundsCenteredOnOwner();
    dlg.open();
    // The dialog is modal (third super argument true), so open() returns only after it has closed.
    return dlg.result;
  }

  private BDisconnectDialog(BWidget owner, String title, BNe2DeviceExt ne2DeviceExt, BAbsTime disconnectTime, Context callContext)
  {
    super(owner, title, true);

    this.callContext = callContext;
    this.disconnectTime = disconnectTime;
    this.ne2DeviceExt = ne2DeviceExt;
    // Leasing the extension and its software manager keeps their values current, so the countdown
    // loop reads an up-to-date about-to-disconnect flag.
    ne2DeviceExt.lease();
 
    softwareManager = ne2DeviceExt.getSoftwareManager();
    softwareManager.lease();

    textEditor = new BTextEditor();
    textEditor.setEditable(false);
   
    // The read-only text area is sized at 3 rows by 90 columns.
    BTextEditorPane textPane = new BTextEditorPane(textEditor, 3, 90);

    continueButton = new BButton(new ContinueConnectionCommand(this, ne2DeviceExt), true, false);
    disconnectButton = new BButton(new TerminateConnectionCommand(this, ne2DeviceExt), true, false);
    
    BGridPane buttonGrid = new BGridPane(2);
    buttonGrid.setValign(BValign.center);
    buttonGrid.add("continue", continueButton);
    buttonGrid.add("disconnect", disconnectButton);

    BEdgePane edgePane = new BEdgePane();
    edgePane.setCenter(textPane);
    edgePane.setBottom(buttonGrid);

    setContent(edgePane);

    // Each button's actionPerformed is linked to requestClose, so a click runs the button's
    // command and then closes the dialog.
    linkTo("lnkContinue", continueButton, BButton.actionPerformed, requestClose);
    linkTo("lnkDisconnect", disconnectButton, BButton.actionPerformed, requestClose);
    
    // Refresh the countdown until the deadline passes or the disconnect is cancelled, then close
    updateThread = new Thread( () -> 
    {
          // Time remaining until the deadline: a deadline 5 s ahead gives about 5000 ms, and a
          // past deadline gives a negative value that skips the loop.
          BRelTime timeUntilDisconnect = BAbsTime.now().delta(disconnectTime);

          // The loop ends as soon as the extension clears its about-to-disconnect flag or the
          // remaining time reaches zero.
          while (ne2DeviceExt.getIsAboutToDisconnect() && (timeUntilDisconnect).getMillis() > 0)
          {
           if (timeUntilDisconnect.getMillis() < 0) timeUntilDisconnect = BRelTime.DEFAULT;
           updateText(timeUntilDisconnect);
            try
            {
              // Sleeps 100 ms between refreshes; an interrupt from doRequestClose ends the sleep
              // early, and the exception is swallowed.
              Thread.sleep(100L);
            } catch (InterruptedException ex) { };
            
           timeUntilDisconnect = BAbsTime.now().delta(disconnectTime);
          }    
          // Reached once the loop exits, so the dialog closes by itself when the disconnect is
          // cancelled or the deadline passes.
          requestClose(); 
    });
    updateThread.start();

  }

  private void updateText(BRelTime timeUntilDisconnect)
  {
    // Fills the lexicon message with the device name, IP address, IFnet port and remaining whole
    // seconds.
    textEditor.setText(LEX.getText("DisconnectDialog.text", new Object[] {softwareManager.getDeviceName(), softwareManager.getIpAddress(), Integer.valueOf(softwareManager.getIFnetPort()), Integer.valueOf(timeUntilDisconnect.getSeconds())}));
  }

  public BButton getDefaultButton()
  {
    return continueButton;
  }

  public void doRequestClose()
  {
    disconnectButton.setEnabled(false);
    continueButton.setEnabled(false);
    // Interrupting wakes the countdown thread from its sleep so it rechecks its loop condition at
    // once.
    updateThread.interrupt();  
    result = 1;
    close();
  }

  private static final Lexicon LEX = Lexicon.make(BDisconnectDialog.class);
}
