package com.prirara.nE2Link.ui.notifications;

import com.prirara.nE2Link.notifications.BRefreshTargets;
import com.prirara.nE2Link.ui.jobs.backup.BNanoBackupManager;
import com.prirara.nE2Link.ui.BNanoSystemDateTimeEd;
import com.prirara.nE2Link.ui.schedules.BNanoScheduleView;
import com.tridium.wiresheet.BWireSheetPane;
import com.tridium.workbench.propsheet.BFieldEditorSheet;
import com.tridium.workbench.propsheet.BPropertySheet;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.shell.BSideBarPane;
import com.tridium.workbench.sidebars.BNavSideBar;
import com.tridium.workbench.slotsheet.BSlotSheet;
import com.tridium.workbench.util.WbUtil;

import java.util.logging.Logger;

import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.Command;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.BNotification;
import javax.baja.wiresheet.BWireSheet;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.nav.tree.BNavTree;
import javax.baja.workbench.nav.tree.NavTreeModel;
import javax.baja.workbench.nav.tree.NavTreeNode;
import javax.baja.workbench.sidebar.BIWbSideBar;
import javax.baja.workbench.util.BNotificationHandler;
import javax.baja.workbench.view.BWbComponentView;
import javax.baja.workbench.view.BWbView;

import org.jetbrains.annotations.NotNull;

/**
 * Handles "refresh" notifications corresponding to Station host to Workbench client notifications.
 *
 * <p> The notifications indicate that a specific component may have changed in the Station and therefore,
 * the information displayed in Workbench may be outdated and must be refreshed.</p>
 *
 * <p> Notifications must specify the component that has been changed and the target (e.g., active view, tree node)
 * that should be refreshed. This will make sure that no refresh command is invoked pointlessly, and that no active view
 * gets locked up by repetitive or unnecessary refreshes.</p>
 *
 * <p> We receive {@link BRefreshTargets} and {@link BComponent} from the notifications and invoke the corresponding refresh command.
 * The refresh targets and corresponding component information must be set by the Station before sending off the notification.</p>
 *
 * @see BRefreshTargets
 */
@NiagaraType(
        agent = @AgentOn(
                types = "nE2Link:RefreshNotification",
                requiredPermissions = "ri"
        )
)
public class BRefreshNotificationHandler extends BNotificationHandler {

  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BRefreshNotificationHandler.class);

  private static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

  private static final Type[] BLACKLISTED_VIEWS = {
          BNanoSystemDateTimeEd.TYPE,
          BNanoBackupManager.TYPE,
          BNanoScheduleView.TYPE
  };

  /**
   * A null active view counts as blacklisted, so the handler stops before any later step
   * dereferences the view.
   */
  private boolean isBlacklistedView(BWbView activeView) {

    if (activeView == null) {
      return true;
    }

    // Uses Type.is, so a subtype of a listed view is skipped as well; those views are never
    // refreshed by this handler.
    for (Type blacklistedType : BLACKLISTED_VIEWS) {
      if (activeView.getType().is(blacklistedType)) {
        return true;
      }
    }

    return false;
  }

  private boolean refreshPropertySheet(BWbView activeView, BRefreshTargets refreshTargets) {

    return activeView.getType().is(BPropertySheet.TYPE) &&
            (refreshTargets.isPropertySheet() || refreshTargets.isActiveView());
  }

  /**
   * A wire sheet is refreshed for the same targets as a property sheet, either the property sheet
   * target or the active view target.
   */
  private boolean refreshWireSheet(BWbView activeView, BRefreshTargets refreshTargets) {

    return activeView.getType().is(BWireSheet.TYPE) &&
            (refreshTargets.isPropertySheet() || refreshTargets.isActiveView());
  }

  private boolean refreshSlotSheet(BWbView activeView, BRefreshTargets refreshTargets) {

    return activeView.getType().is(BSlotSheet.TYPE) &&
            (refreshTargets.isSlotSheet() || refreshTargets.isActiveView());
  }

  /**
   * Acts as a fallback: it holds only when no sheet-specific case matched, so one notification
   * never triggers the same view's refresh twice through this path.
   */
  private boolean refreshActiveView(BWbView activeView, BRefreshTargets refreshTargets) {

    return !refreshPropertySheet(activeView, refreshTargets) &&
            !refreshWireSheet(activeView, refreshTargets) &&
            !refreshSlotSheet(activeView, refreshTargets) &&
            activeView.getType().is(BWbComponentView.TYPE) &&
            refreshTargets.isActiveView();
  }

  /**
   * Handles refresh notification by invoking the refresh command for the corresponding view. The handler checks
   * what are the targets of the refresh and what is the current active view in Workbench to find out if it must be refreshed.
   *
   * @param shell        The Workbench shell to perform the refresh on.
   * @param notification The notification containing the refresh targets and the component that has been changed.
   * @param context      The context in which the handler is being executed.
   * @see BRefreshTargets
   */
  @Override
  public void handle(BWbShell shell, @NotNull BNotification notification, Context context) {

    // Without a shell there is no active view or refresh command to work with.
    if (shell == null) {
      return;
    }

    BRefreshTargets refreshTargets;

    // A missing or empty target set means nothing should be refreshed, so the notification is
    // dropped.
    if ((refreshTargets = (BRefreshTargets) notification.get("refreshTargets")) == null || refreshTargets.isEmpty()) {
      return;
    }

    BWbView activeView = shell.getActiveView();

    if (isBlacklistedView(activeView)) {
      return;
    }

    // The notification must carry a debugMessage; if it is absent, this line throws before any
    // refresh happens.
    String debugMessage = notification.get("debugMessage").toString();

    // notifications got to use session ord to represent components, must resolve here on client workbench side.
    BOrd notifyingComponentOrd = (BOrd) notification.get("componentOrd");

    // Stays null when the notification names no component or the ord resolves to a non-component;
    // a null component counts as matching every view below.
    BComponent notifyingComponent = null;
    if (notifyingComponentOrd != null) {
      // The session is taken from the active view, so the ord is resolved against the station that
      // the view is showing.
      BISession session = WbUtil.findSession(activeView);
      if (session == null) {
        return;
      }

      // turn session ord passed from station agent into station ord for notifying component
      notifyingComponentOrd = BOrd.make(BOrd.make(session.getAbsoluteOrd(), "station:"), notifyingComponentOrd);
      BObject notifyingObject = notifyingComponentOrd.get();

      if (notifyingObject.isComponent()) {
        notifyingComponent = (BComponent) notifyingObject;
      }
    }

    // A view showing a non-component value yields null, so only a null notifying component can
    // match it.
    BComponent componentInView = activeView.getCurrentValue() instanceof BComponent ? activeView.getCurrentValue().asComponent() : null;

    Command refreshCommand = shell.getRefreshCommand();


    // start handler for refresh cases

    if (refreshPropertySheet(activeView, refreshTargets)) {

      BPropertySheet propSheet = (BPropertySheet) activeView;

      // The view is refreshed when the change is on the shown component or on any of its
      // descendants, because the property sheet lists nested properties.
      if (refreshCommand != null && (notifyingComponent == null || notifyingComponent.equals(componentInView) || notifyingComponent.isDescendentOf(componentInView))) {

        // complicated way to get paned ScrollPane object from side view in workbench
        BTitlePane titlePane = (BTitlePane) propSheet.getChildWidgets()[0];
        BEdgePane mainContent = (BEdgePane) titlePane.getContent();
        BFieldEditorSheet fieldEditorSheet = ((BFieldEditorSheet) mainContent.getCenter());
        BScrollPane scrollPane = (BScrollPane) fieldEditorSheet.getContent();

        refreshCommand.invoke();

        LOGGER.finest(String.format(
                "Refreshed Property Sheet: %s\nComponent in current view: %s\nComponent in notification: %s",
                debugMessage,
                componentInView != null ? componentInView.getSlotPathOrd().toString() : "null",
                notifyingComponent != null ? notifyingComponent.getSlotPathOrd().toString() : "null"
        ));

        // Relayout happens after the refresh so the scroll pane takes the size of the rebuilt
        // content.
        scrollPane.relayout();
      }
    }

    if (refreshWireSheet(activeView, refreshTargets)) {

      BWireSheet wireSheet = (BWireSheet) activeView;

      BWireSheetPane wireSheetPane = wireSheet.getWireSheetPane();

      BComponent parent = notifyingComponent != null ? (BComponent) notifyingComponent.getParent() : null;

      BComponent grandParent = parent != null ? (BComponent) parent.getParent() : null;

      // With no parent, the flags default to 0, so the component is treated as neither summary nor
      // hidden.
      int notifyingComponentFlags = parent != null ? parent.getFlags(notifyingComponent.getPropertyInParent()) : 0;

      boolean isHidden = (notifyingComponentFlags & Flags.HIDDEN) != 0;

      boolean isSummary = (notifyingComponentFlags & Flags.SUMMARY) != 0;


      // refresh case for wiresheet

        if (refreshCommand != null && componentInView != null &&
                (notifyingComponent == null || componentInView.equals(parent) || (componentInView.equals(grandParent) && isSummary && !isHidden))) {

        // doInvoke is used here rather than invoke; the relayout below runs even if the refresh
        // throws.
        try {
          refreshCommand.doInvoke();
        } catch (Exception e) {
          // a failed refresh is ignored, the wiresheet is still relaid out
        }

        wireSheetPane.relayout();

        LOGGER.finest(String.format(
                "Refreshed Wiresheet: %s\nComponent in current view: %s\nComponent in notification: %s",
                debugMessage,
                componentInView != null ? componentInView.getSlotPathOrd().toString() : "null",
                notifyingComponent != null ? notifyingComponent.getSlotPathOrd().toString() : "null"
        ));
      }
    }

    if (refreshSlotSheet(activeView, refreshTargets)) {

      // A slot sheet shows only its own component's slots, so descendants do not trigger a
      // refresh.
      if (refreshCommand != null && (notifyingComponent == null || notifyingComponent.equals(componentInView))) {

        refreshCommand.invoke();

        LOGGER.finest(String.format(
                "Refreshed Slot Sheet: %s\nComponent in current view: %s\nComponent in notification: %s",
                debugMessage,
                componentInView != null ? componentInView.getSlotPathOrd().toString() : "null",
                notifyingComponent != null ? notifyingComponent.getSlotPathOrd().toString() : "null"
        ));
      }
    }


    if (refreshActiveView(activeView, refreshTargets)) {

      if (refreshCommand != null && (notifyingComponent == null || notifyingComponent.equals(componentInView))) {

        refreshCommand.invoke();

        LOGGER.finest(String.format(
                "Refreshed Active View: %s\nComponent in current view: %s\nComponent in notification: %s",
                debugMessage,
                componentInView != null ? componentInView.getSlotPathOrd().toString() : "null",
                notifyingComponent != null ? notifyingComponent.getSlotPathOrd().toString() : "null"
        ));
      }
    }

    // The tree node case runs on its own, in addition to any view refresh above, and it needs a
    // resolved component to find its node.
    if (refreshTargets.isTreeNode() && shell instanceof BNiagaraWbShell && notifyingComponent != null) {

      /*
       * this next piece of code invokes the refresh for the nav tree node only.
       * the node of the notifying component is looked up in the nav tree and its
       * parent's node is refreshed to add any missing children components.
       */

      BSideBarPane sideBarPane = ((BNiagaraWbShell) shell).pane.getSideBar();

      // Every nav sidebar in the pane is refreshed, not just the first one.
      for (BIWbSideBar sideBar : sideBarPane.list()) {
        if (sideBar.getType().is(BNavSideBar.TYPE)) {
          BNavSideBar navSideBar = (BNavSideBar) sideBar;

          BNavTree navTree = navSideBar.getTree();

          NavTreeModel model = (NavTreeModel) navTree.getModel();

          BOrd navOrd = notifyingComponent.getNavOrd();

          NavTreeNode navTreeNode = model.lookup(navOrd);

          if (navTreeNode != null) {
            // The parent node is refreshed so that its child list, including new or removed
            // siblings, is rebuilt; a node with no parent would throw here.
            NavTreeNode parentNode = (NavTreeNode) navTreeNode.getParent();

            parentNode.refresh();

            LOGGER.finest(String.format(
                    "NavTreeNode %s refreshed: %s\ntree node nav ord: %s",
                    navTreeNode.getText(),
                    debugMessage,
                    navOrd
            ));
          }
        }
      }
    }
  }
}
