// Stand-in for the host framework's com.tridium.ui.BOptionDialog (the host is not part of this repository).
package com.tridium.ui;

import java.util.HashMap;
import java.util.Map;

import javax.baja.gx.BImage;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;

/**
 * A dialog with a message widget, an icon, optional details and a row of buttons (OK,
 * Cancel, Yes, No, as asked). Each button's actionPerformed is linked to buttonPressed, which
 * closes the dialog with that button as result; closing the window gives CANCEL.
 */
public class BOptionDialog
  extends BDialog
{
  public static final Property details = newProperty(0, BString.make(""), null);
  public String getDetails() { return ((BString)get(details)).getString(); }
  public void setDetails(String v) { set(details, BString.make(v), null); }

  public static final Action buttonPressed = newAction(0, new BWidgetEvent(), null);
  public void buttonPressed(BWidgetEvent event) { invoke(buttonPressed, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOptionDialog.class);

  public BOptionDialog()
  {
  }

  public BOptionDialog(BWidget owner, String title, BWidget content, int buttons, BImage icon, String details)
  {
    super(owner, title, true);
    this.icon = icon;
    if (details != null) setDetails(details);
    BGridPane buttonPane = new BGridPane(4);
    okButton = addButton(buttonPane, buttons, OK, "OK");
    addButton(buttonPane, buttons, YES, "Yes");
    addButton(buttonPane, buttons, NO, "No");
    addButton(buttonPane, buttons, CANCEL, "Cancel");
    BEdgePane pane = new BEdgePane();
    pane.setCenter(content);
    pane.setBottom(buttonPane);
    setContent(pane);
  }

  private BButton addButton(BGridPane buttonPane, int buttons, int result, String text)
  {
    if ((buttons & result) == 0) return null;
    BButton button = new BButton(text);
    buttonPane.add("button" + text, button);
    linkTo("link" + text, button, BButton.actionPerformed, buttonPressed);
    buttonResults.put(button, result);
    return button;
  }

  /** The OK button, or null when the dialog has none. */
  public BButton getOkButton() { return okButton; }

  /** The button that closed the dialog, 0 while none has. */
  public int getResult() { return result; }

  /** Closes the dialog with the button that pressed it as result. */
  public void doButtonPressed(BWidgetEvent event)
  {
    Integer pressed = buttonResults.get(event.getWidget());
    if (pressed != null) close(pressed);
  }

  public void close(int result)
  {
    this.result = result;
    close();
  }

  /** Closing the window gives CANCEL. */
  @Override
  public void windowClosing(BWindowEvent event)
  {
    close(CANCEL);
  }

  private final Map<BWidget, Integer> buttonResults = new HashMap<>();
  private BButton okButton;
  private BImage icon;
  private int result;
}
