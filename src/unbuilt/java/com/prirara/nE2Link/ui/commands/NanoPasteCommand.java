/*
 * Extends the standard paste so that pasting a cut nano component into another nano component
 * becomes a move request on the remote device instead of a local paste. The target parent comes
 * from the nav tree selection or from the nano component shown by the enclosing wire sheet.
 * Versions parsed from the source and target assembly info decide whether the paste asks for
 * confirmation, is rejected, or goes ahead. Accepted sources are gathered into one move argument
 * and sent in a single synchronous request. Other pastes fall through to the inherited command
 * unless a check stops them first.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBase;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoConfig;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoComponentsMoveArg;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;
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

public class NanoPasteCommand
        extends PasteCommand
{
    /**
     * LEX comes from BNanoBase and supplies the paste version texts, while lex, declared at the
     * end of the class, supplies the exception and device-status texts.
     */
    protected static final Lexicon LEX = Lexicon.make(BNanoBase.class);

    /**
     * Constructor.
     * @param owner the owning transfer widget
     */
    public NanoPasteCommand(BTransferWidget owner)
    {
        super(owner);
    }

    public CommandArtifact doInvoke() throws Exception
    {
        // invoke inherited paste command if selected component is not a NE node
        //from NavTree to NavTree case

        try
        {
            TransferEnvelope contents = Clipboard.getDefault().getContents();
            if (contents != null && contents.supports(TransferFormat.mark))
            {
            Mark mark = (Mark) contents.getData(TransferFormat.mark);

            // Takes the first dotted number pair from an assembly info string, for example 3.10
            // from "x 3.10.2". A string without such a pair leaves the version null.
            String regex = "\\d+\\.\\d+";
            Pattern pattern = Pattern.compile(regex);

            BNanoBaseComponent targetParentComponent = null;

            BWidget navParent = getOwner();
            // Only a nav tree selection that is itself a nano component counts as a target; any
            // other selection leaves the target null, so the inherited paste runs.
            if (navParent instanceof BNavTree)
            {
                if (((BNavTree) navParent).getSelectedObject() instanceof BNanoBaseComponent)
                {
                    targetParentComponent = (BNanoBaseComponent) ((BNavTree) navParent).getSelectedObject();
                }
            }

            //from WireSheet to WireSheet case
            else if (navParent instanceof BWsCanvas)
            {
                BWsCanvas wsCanvas = (BWsCanvas) navParent;
                BWireSheet ws = getWireSheet(wsCanvas);
                // On a wire sheet, the target is the component the sheet is showing, not a
                // selected glyph.
                targetParentComponent = (null != ws ? (BNanoBaseComponent) ws.getCurrentValue() : null);
            }

            // Gets the target ne node version
            Matcher matcher = pattern.matcher(null != targetParentComponent ? targetParentComponent.getAssemblyInfo() : "");
            Version pasteToVersion = null;
            if (matcher.find()) pasteToVersion = new Version(matcher.group(0));

            // isAny records whether at least one source has been accepted. It also limits the
            // version check to the first accepted source.
            boolean isAny = false;
            if (null != targetParentComponent)
            {
                targetParentComponent.loadSlots();

                // The move argument is keyed by the target's global index and collects the slot
                // path ord of each accepted source.
                BNanoComponentsMoveArg componentsMoveArg = new BNanoComponentsMoveArg(targetParentComponent.getGlobalIndex());
                // Add any number of components to moveMsg based on validation.
                for (BObject value : mark.getValues())
                {

                    // Pasting a component into itself aborts the whole paste with a localized
                    // exception before anything is sent.
                    if (value.equals(targetParentComponent))
                    {
                        throw new LocalizableException(lex.get("Exception.MoveUnderSelf"), "Cannot move under self");
                    }

                    // Sources that are not nano components, or that already sit directly under the
                    // target, are skipped without an error.
                    if (value.getType().getInstance() instanceof BNanoBaseComponent &&
                            !((BNanoBaseComponent) value).getParent().equals(targetParentComponent) ) //don't accept the same place
                    {
                        BNanoBaseComponent sourceComponent = (BNanoBaseComponent) value;


                        if(!isAny) //just for first iteration
                        {
                            // Gets the version of source ne node.
                            matcher = pattern.matcher(sourceComponent.getAssemblyInfo());
                            Version pasteFromVersion = null;
                            if (matcher.find()) pasteFromVersion = new Version(matcher.group(0));

                            //an older source asks for confirmation, a newer source is rejected, an equal one is allowed
                            switch (null == pasteFromVersion || null == pasteToVersion ? 0 : pasteFromVersion.compareTo(pasteToVersion))
                            {
                                // A result of -1 means the source is older, for example 3.10
                                // pasted into 4.0. Any dialog answer other than 1 ends the command
                                // without pasting or moving.
                                case -1:
                                    int res = BDialog.open(navParent, LEX.getText("PasteInfo.Header"), LEX.getText("PasteInfo.Text"), 3, BDialog.INFO_ICON);
                                    if (res != 1) return null; // don't invoke super paste
                                    break;
                                // A newer source aborts with a message naming both versions. A
                                // missing version on either side yields 0 and skips both checks.
                                case 1:
                                    throw new RuntimeException(LEX.getText("PasteError.Version",new Object[]{pasteFromVersion.toString(), pasteToVersion.toString()}));
                                default:
                                    break;
                            }
                        }

                        componentsMoveArg.addComponent(sourceComponent.getSlotPathOrd());
                        isAny = true;
                    }
                }

                // Check for paste move operation execution based on identified/valid source components.
                if (mark.isPendingMove())
                {
                    // validate paste request before any sync operation request
                    if(isAny)
                    {
                        // move components on remote device
                        BNe2DeviceExt ne2DeviceExt = targetParentComponent.getNe2DeviceExt();
                        // An unsubscribed config is leased before its communication status is read
                        // below.
                        BNanoConfig config = ne2DeviceExt.getConfig();
                        if(!config.isSubscribed()) config.lease(2);

                        // Only status ordinal 0 lets the move request go out; any other status
                        // shows the not-connected error and sends nothing.
                        if (ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().getOrdinal() == 0)
                        {
                            BResponseResults result = ne2DeviceExt.syncNanoComponentsMoveRequest(componentsMoveArg);
                            if (result.getResponseCode().equals(BResponseCode.ok))
                            {
                                // clear clipboard contents only when sync request responded with success
                                Clipboard.getDefault().setContents(null);
                            }
                        }
                        else
                        {
                            BDialog.error(this.getOwner(), lex.get("deviceStatus.warning.notconnected"));
                        }
                    }
                    // The pending-move flag is cleared on every path through this block, including
                    // failed requests, disconnected devices and marks with no accepted source. A
                    // later paste of the same mark therefore no longer enters this branch.
                    mark.setPendingMove(false);
                    return null; // don't invoke super paste for a move operation
                }
            }
            }
        }
        catch (UnsupportedFormatException ex)
        {
            // An unreadable clipboard format shows the standard bajaui message and refreshes the
            // shell instead of propagating the exception.
            BDialog.error((BWbShell) getShell(), UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
            ((BWbShell) getShell()).getRefreshCommand().invoke();
            return null;
        }

        // This is reached when the clipboard holds no mark, no nano target was found, or the mark
        // is not a pending move.
        return super.doInvoke();
    }

    /**
     * Walks up the parents from the canvas to the nearest enclosing BWireSheet, returning null if
     * there is none.
     */
    private BWireSheet getWireSheet(BWsCanvas wsCanvas)
    {
        BComplex parent = wsCanvas.getParent();
        while(null != parent && !(parent instanceof BWireSheet))
        {
            parent = parent.getParent();
        }
        return (null != parent ? (BWireSheet)parent : null);
    }

    protected static final Lexicon lex = Lexicon.make(NanoPasteCommand.class);
}
