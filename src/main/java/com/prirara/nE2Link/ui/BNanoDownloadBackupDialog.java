/*
 * Shows a modal question dialog with a lexicon message, a blank spacer label and a 48-column text
 * field prefilled with the given value. It returns the field text only when the dialog result is
 * 1; any other result returns an empty string, which the download command treats as a missing
 * name.
 */
package com.prirara.nE2Link.ui;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType
public class BNanoDownloadBackupDialog extends BDialog
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoDownloadBackupDialog.class);
 

  public String prompt(BWidget parent, String title, String value)
  {
    
    int fieldLength = 48;
    BGridPane content = new BGridPane(1);
    
    content.add("lbl0", new BLabel(lex.get("NanoBackupManager.messageDownloadBackup")));
    content.add("lbl2", new BLabel("\n"));  
    BTextField tf = new BTextField(value, fieldLength);
    content.add("fld", tf);
    
    // Button set 3 and the question icon are passed to open, which blocks until the dialog closes
    // and returns the chosen result.
    int result = open(parent, title, content, 3, QUESTION_ICON);
    
    if (result == 1)
      return tf.getText();
    else
      return "";
  }
  
  /**
   * The messages are looked up in the lexicon made for BNanoRestoreDialog's class, so the key must
   * exist there.
   */
  Lexicon lex = Lexicon.make(BNanoRestoreDialog.class);

}
