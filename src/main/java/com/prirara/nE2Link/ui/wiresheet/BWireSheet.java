/*
 * Wire sheet view that shows a wire sheet pane, driven by a NanoWsController, inside a titled
 * pane, and uses the pane's canvas as its transfer widget. Command id 2 runs NanoPasteCommand on
 * that widget; every other id goes to the base view. Component popups drop the "pinSlots" item.
 */
package com.prirara.nE2Link.ui.wiresheet;

import com.prirara.nE2Link.ui.commands.NanoPasteCommand;
import com.tridium.wiresheet.BWireSheetPane;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.util.BTitlePane;

@NiagaraType
public class BWireSheet extends javax.baja.wiresheet.BWireSheet {

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }

  /**
   * Get the {@code Type} instance for this class.
   */
  public static final Type TYPE = Sys.loadType(BWireSheet.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public BWireSheet() {
        autoRegisterForComponentEvents = false;

        BWireSheetPane p = new BWireSheetPane();
        // The controller is given the same pane it drives.
        p.setController(new NanoWsController(p));

        setContent(new BTitlePane("Wire Sheet", p));
        // invokeCommand later reads this canvas back through getTransferWidget.
        setTransferWidget(p.getCanvas());
    }

    @Override
    public CommandArtifact invokeCommand(int id) throws Exception {
        BTransferWidget w = getTransferWidget();
        // Without a transfer widget, id 2 also falls through to the base handling.
        if (w != null) {
            switch (id) {
                // paste goes through the nE2Link-specific paste command
                case 2: {
                    NanoPasteCommand c = new NanoPasteCommand(w);
                    // Returns straight away, so the base view never handles id 2.
                    return c.doInvoke();
                }
                default:
                    break;
            }
        }
        return super.invokeCommand(id);
    }

    @Override
    public BMenu makeComponentPopup(BMenu defaultMenu, BComponent comp) {
        BMenu m = super.makeComponentPopup(defaultMenu, comp);
        // Edits the menu the base view builds, after it is built.
        m.removeItem("pinSlots");
        return m;
    }

}
