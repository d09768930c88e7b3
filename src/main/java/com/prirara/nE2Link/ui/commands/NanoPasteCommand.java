/*
 * Extends the standard paste so that a cut of nano components onto a nano component is carried out
 * on the device as one move request. The owner widget decides the target: the selected object in a
 * nav tree, the current value of the enclosing wire sheet, or a manager table's paste target. Each
 * mark value is checked against the target. The version of the first nano component is compared
 * with the target's, and the slot path ords are gathered into a move argument. Pending moves end
 * here; copies and pastes without a nano target go on to the standard paste.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBase;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoConfig;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoComponentsMoveArg;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;
import com.prirara.nE2Link.ui.viewManagers.BNanoMgrTable;
import com.prirara.nE2Link.ui.wiresheet.BWireSheet;
import com.tridium.wiresheet.BWsCanvas;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.space.Mark;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.LocalizableException;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.PasteCommand;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.ui.transfer.UnsupportedFormatException;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.util.Version;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.nav.tree.BNavTree;

public class NanoPasteCommand extends PasteCommand {
    public NanoPasteCommand(BTransferWidget owner) {
        super(owner);
    }

    /**
     * Moves nano components on the device when a pending move is pasted
     * onto a nano component; otherwise performs the standard paste.
     *
     * @return null when the move was handled here, else the result of the standard paste
     * @throws Exception contextual exception
     */
    @Override
    public CommandArtifact doInvoke() throws Exception {
        try {
            final TransferEnvelope envelope = Clipboard.getDefault().getContents();
            if(envelope != null && envelope.supports(TransferFormat.mark)) {
                final Mark mark = (Mark) envelope.getData(TransferFormat.mark);
                // Picks the first major.minor number out of assembly info text, e.g. text
                // containing 2.5.1 yields version 2.5.
                final String regex = "\\d+\\.\\d+";
                final Pattern pattern = Pattern.compile(regex);
                Version pasteFromVersion;
                Version pasteToVersion = null;
                Matcher matcher;
                BNanoBaseComponent targetParentComponent = null;
                boolean isAny = false;
                // An owner of any other kind leaves the target null, and the standard paste runs.
                final BWidget navParent = this.getOwner();
                if (navParent instanceof BNavTree) {
                    if (((BNavTree)navParent).getSelectedObject() instanceof BNanoBaseComponent)
                        targetParentComponent = (BNanoBaseComponent) ((BNavTree)navParent).getSelectedObject();
                } else if (navParent instanceof BWsCanvas) {
                    BWsCanvas wsCanvas = (BWsCanvas)navParent;
                    // A wire sheet canvas reaches its sheet through its parent chain.
                    BWireSheet ws = getWireSheet(wsCanvas);
                    targetParentComponent = (null != ws)
                            ? (BNanoBaseComponent) ws.getCurrentValue()
                            : null;
                } else if (navParent instanceof BNanoMgrTable) {
                    targetParentComponent = (BNanoBaseComponent) ((BNanoMgrTable)navParent).getPasteTarget(mark);
                }

                // If no version is found here pasteToVersion stays null, and the comparison below
                // is then skipped.
                if (null != targetParentComponent) {
                    matcher = pattern.matcher(targetParentComponent.getAssemblyInfo());
                    if(matcher.find()) {
                        pasteToVersion = new Version(matcher.group(0));
                    }
                }
                if (null != targetParentComponent) {
                    // Slots are loaded before the move argument is built from the target's global
                    // index.
                    targetParentComponent.loadSlots();
                    BNanoComponentsMoveArg componentsMoveArg = new BNanoComponentsMoveArg(targetParentComponent.getGlobalIndex());
                    for (BObject value : mark.getValues()) {
                        // Pasting a component onto itself is refused with a localized exception.
                        if (value.equals(targetParentComponent))
                            throw new LocalizableException(lex.get("Exception.MoveUnderSelf"),
                            "Cannot move under self");
                        // Only values whose type is a nano component are checked further and added
                        // to the move; other values are skipped.
                        if (value.getType().getInstance() instanceof BNanoBaseComponent) {
                            // A cut pasted back into its current parent is refused with the
                            // component's name in the message; a copy into the same parent passes
                            // this check.
                            if (((BNanoBaseComponent)value).getParent().equals(targetParentComponent) && mark.isPendingMove())
                                throw new RuntimeException(
                                        LEX.getText("PasteError.SamePlace",
                                                new Object[] { ((BNanoBaseComponent) value)
                                                        .getNanoName() }));

                            BNanoBaseComponent sourceComponent = (BNanoBaseComponent)value;
                            // Check to see if parent from and to versions are the same
                            if(!isAny) {
                                matcher = pattern.matcher(sourceComponent.getAssemblyInfo());
                                pasteFromVersion = null;
                                if (matcher.find()) {
                                    pasteFromVersion = new Version(matcher.group(0));
                                }
                                // A missing version on either side counts as equal. A source older
                                // than the target (-1) asks the user, and anything but OK aborts
                                // the paste. A newer source (1) throws with both versions, and
                                // equal versions go on.
                                switch ((null == pasteFromVersion || null == pasteToVersion) ? 0 : pasteFromVersion.compareTo(pasteToVersion)) {
                                    case -1:
                                        /*
                                         *     Ask user what they want to do about a version difference
                                         */
                                        int res = BDialog.open(navParent, LEX.getText("PasteInfo.Header"), LEX.getText("PasteInfo.Text"), BDialog.OK | BDialog.CANCEL, BDialog.INFO_ICON);
                                        if (res != BDialog.OK) {
                                            return null;                        // Abort unless OK was chosen
                                        }
                                        break;
                                    case 1:
                                        throw new RuntimeException(
                                                LEX.getText("PasteError.Version",
                                                        new Object[]{pasteFromVersion.toString(),
                                                                pasteToVersion.toString()}));
                                }
                            }
                            // The source is identified for the device by its slot path ord.
                            componentsMoveArg.addComponent(sourceComponent.getSlotPathOrd());
                            isAny = true;
                        }
                    }
                    // A pending move always returns here, so the standard paste never runs for it,
                    // even when no nano component was in the mark and nothing is sent.
                    if (mark.isPendingMove()) {
                        if (isAny){
                            final BNe2DeviceExt ne2DeviceExt = targetParentComponent.getNe2DeviceExt();
                            BNanoConfig config = ne2DeviceExt.getConfig();
                            // The configuration is leased when not subscribed, before its
                            // communication status is read.
                            if(!config.isSubscribed()) config.lease(2);
                            // A status ordinal of 0 is treated as connected; any other value shows
                            // the not-connected warning and nothing is sent.
                            if(ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().getOrdinal() == 0) {
                                BResponseResults result =
                                        (BResponseResults) ne2DeviceExt.syncNanoComponentsMoveRequest(componentsMoveArg);
                                // Only an ok response clears the clipboard and the pending-move
                                // flag, so after a failed move the same cut stays on the
                                // clipboard.
                                if (result.getResponseCode().equals(BResponseCode.ok)) {
                                    Clipboard.getDefault().setContents(null);
                                    mark.setPendingMove(false);
                                }
                            } else BDialog.error(
                                    this.getOwner(), lex.get("deviceStatus.warning.notconnected")    // Alarm user of disconnection
                            );
                        }
                        return null;
                    }
                }
            }
        }
        catch (UnsupportedFormatException ex)
        {
            // Clipboard contents in an unsupported format show an error and refresh the shell; the
            // shell must be a workbench shell here.
            BDialog.error((BWbShell)getShell(),
                    UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
            ((BWbShell)getShell()).getRefreshCommand().invoke();
            return null;
        }
        // Copies, marks without a nano target and non-mark contents all use the standard paste.
        return super.doInvoke();
    }


    /**
     * Walks up the parent chain to the nearest wire sheet, returning null when the canvas has
     * none.
     */
    private BWireSheet getWireSheet(BWsCanvas wsCanvas) {
        BComplex parent = wsCanvas.getParent();
        while (null != parent && !(parent instanceof BWireSheet))
            parent = parent.getParent();
        return (null != parent)
                ? (BWireSheet)parent
                : null;
    }

    /**
     * lex holds this command's own messages and LEX the shared BNanoBase messages; both are used
     * above.
     */
    protected static final Lexicon lex = Lexicon.make(NanoPasteCommand.class);
    protected static final Lexicon LEX = Lexicon.make(BNanoBase.class);
}
