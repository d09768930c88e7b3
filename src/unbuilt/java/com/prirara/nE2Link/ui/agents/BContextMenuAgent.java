/*
 * Builds the right-click menu for nE2Link controller components, starting from the standard
 * component menu and then pruning entries, adding entries and replacing commands. doMakeMenu
 * returns no menu at all in trend manager tables. Otherwise it strips generic entries and inserts
 * an "Add" submenu through handleAddMenu, which finds the owning application and controller and
 * picks library templates by the controller's software version. Rules keyed on the target's type
 * and on the owning manager's display text then remove further entries and install nE2Link
 * commands for reorder, help guide and paste. The removeMenuItem overloads skip absent entries and
 * log removals that fail.
 */
package com.prirara.nE2Link.ui.agents;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoApplicationContainer;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.ui.commands.AddNanoComponentCommand;
import com.prirara.nE2Link.ui.commands.NanoHelpGuideOnTargetCommand;
import com.prirara.nE2Link.ui.commands.NanoPasteCommand;
import com.prirara.nE2Link.ui.commands.NanoReorderCommand;
import com.prirara.nE2Link.ui.viewManagers.BTrendsManager;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.tridium.workbench.nav.BComponentMenuAgent;
import com.tridium.workbench.nav.BFileMenuAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.menu.BIMenuItem;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BMgrTable;

/**
 * Registers this agent as the preferred menu agent for the listed nE2Link types.
 */
@NiagaraType(agent = @AgentOn(
        types = {
                "nE2Link:Ne2DeviceExt",
                "nE2Link:AsyncConfig",
                "nE2Link:NanoProgramConfig",
                "nE2Link:NanoPollScheduler",
                "nE2Link:SoftwareManager",
                "nE2Link:NanoBase"
        }, defaultAgent = AgentOn.Preference.PREFERRED))
@NiagaraSingleton
public class BContextMenuAgent extends BComponentMenuAgent
{

    @Override
    public Type getType()
    {
        return TYPE;
    }

    // One shared instance is used for every menu, so the agent keeps no per-menu state.
    public static final BContextMenuAgent INSTANCE = new BContextMenuAgent();

    public static final Type TYPE = Sys.loadType(BContextMenuAgent.class);

    // Logger named after the module that declares this type.
    protected static final Logger logger = Logger.getLogger(TYPE.getTypeSpec().getModuleName());


    protected static final Lexicon lex = Lexicon.make(BContextMenuAgent.class);

    // Matched exactly against a component's library origin name. Rename is force-enabled for these
    // components even where it would otherwise be disabled.
    protected static String[] ALLOW_RENAME_OF_PROTECTED_COMPONENTS = {"Library.BACnet.LocalDevice",
            "Library.Modbus.LocalDevice"};

    // Library templates offered under Add for controllers below software 1.5.0.0. Their order is
    // the order of entries in the Add menu; a name missing from the controller's libraries is
    // skipped.
    protected static final String[] TYPE_NAMES_FOR_ADD_1_4 = {
            "Library.Core.AnalogDataPoint",
            "Library.Core.BinaryDataPoint",
            "Library.Core.MultistateDataPoint",
            "Library.Schedules.AnalogSchedule",
            "Library.Schedules.BinarySchedule",
            "Library.Schedules.Calendar",
            "Library.Core.Equipment",
            "Library.Core.Folder"};

    protected static final String[] TYPE_NAMES_FOR_ADD_1_5 = {
            "Library.Core.AnalogDataPoint",
            "Library.Core.BinaryDataPoint",
            "Library.Core.MultistateDataPoint",
            "Library.Schedules.AnalogSchedule",
            "Library.Schedules.BinarySchedule",
            "Library.Schedules.MultistateSchedule",
            "Library.Schedules.Calendar",
            "Library.Core.Equipment",
            "Library.Core.Folder"};

    // Matched as substrings of action labels, so any label containing one of these texts is
    // hidden.
    protected static final String[] ACTIONS_TO_HIDE = { "Set UTC Time", "Discover", "CancelDiscover" };


    @Override
    protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx)
    {
        // Returning null shows no context menu at all for rows in the trends manager.
        if ((owner instanceof BMgrTable)) {
            if(((BMgrTable)owner).getManager().getType().equals(BTrendsManager.TYPE)) {
                return null;
            }
        }

        BMenu menu = super.doMakeMenu(owner, target, cx);

        // The stock "new" submenu is dropped; handleAddMenu may later add its own entry under the
        // same name.
        removeMenuItem(menu, target, cx, "new");

        Lexicon bajaUILex = UiLexicon.bajaui();
        // Removed only if the slot's text equals the localized label, so an unrelated item stored
        // under this generic slot name is kept.
        removeMenuItem(menu, target, cx, "ActionMenuItem", bajaUILex.get("commands.editTags.label"));
        removeMenuItem(menu, target, cx, "ActionMenuItem1", bajaUILex.get("commands.makeTemplate.label"));

        removeMenuItem(menu, target, cx, "relationMark");
        removeMenuItem(menu, target, cx, "relateFrom");
        removeMenuItem(menu, target, cx, "relateTo");
        removeMenuItem(menu, target, cx, "setDisplayName");
        removeMenuItem(menu, target, cx, "composite");
        removeMenuItem(menu, target, cx, "pasteSpecial");

        //do not add the "add menu" in the Configuration Data Service Manager
        boolean addMenu = true;
        if ((owner instanceof BMgrTable)) {
            if (((BMgrTable)owner).getManager().toString().equals("Configuration Data Service Manager"))
            {
                addMenu = false;
            }
        }
        if(addMenu) {
            // A null annotation is passed, so the add commands built from this menu carry no wire
            // sheet position.
            handleAddMenu(menu, owner, target, null);
        }



        // The root container cannot be deleted from this menu.
        if (target instanceof BNanoContainer && ((BNanoContainer)target).getNanoName().equals("Root")) {
            removeMenuItem(menu, target, cx, "delete");
        }
        if (target instanceof BNanoExtension ) {
            removeMenuItem(menu, target, cx, "delete");
            removeMenuItem(menu, target, cx, "duplicate");
            removeMenuItem(menu, target, cx, "rename");
            removeMenuItem(menu, target, cx, "cut");
        }
        if (target instanceof BNanoBaseComponent) {
            // Opening a menu on a component that has a controller starts that controller's
            // auto-disconnect.
            if (((BNanoBaseComponent)target).getNe2DeviceExt() != null) {
                ((BNanoBaseComponent)target).getNe2DeviceExt().startAutoDisconnect();
            }

            //remove the actions which do not make sense here
            for(BMenuItem menuItem: ((BSubMenuItem)menu.getItem("actions")).getMenu().getMenuItems()) {
                // The break stops at the first matching hidden text, so each action is removed at
                // most once.
                for(int i = 0; i < ACTIONS_TO_HIDE.length; i++) {
                    if(menuItem.getCommand().getLabel().contains(ACTIONS_TO_HIDE[i])) {
                        ((BSubMenuItem)menu.getItem("actions")).getMenu().removeItem(menuItem.getName());
                        break;
                    }
                }
            }
            // An actions submenu left empty is removed entirely rather than shown blank.
            if(((BSubMenuItem)menu.getItem("actions")).getMenu().getMenuItems().length == 0) {
                menu.removeItem("actions");
            }

            //some protected library components may still be renamed
            if(Arrays.stream(ALLOW_RENAME_OF_PROTECTED_COMPONENTS).anyMatch(((BNanoBaseComponent) target).getOriginNameFromLibrary()::equals)) {
                // Re-enables rename on components whose origin is in
                // ALLOW_RENAME_OF_PROTECTED_COMPONENTS.
                menu.getItem("rename").getCommand().setEnabled(true);
            }

            // The help guide entry under views gets a command that opens help for this target.
            BIMenuItem views = menu.getItem("views");
            if ((views instanceof BSubMenuItem)) {
                BIMenuItem helpGuide = ((BSubMenuItem)views).getMenu().getItem("helpGuide");
                if ((helpGuide instanceof BMenuItem)) {
                    ((BMenuItem)helpGuide).setCommand(new NanoHelpGuideOnTargetCommand(owner));
                }
            }
        }


        if ((owner instanceof BMgrTable)) {
            String type = ((BMgrTable)owner).getManager().toString();

            // This branch returns early, so the reorder, cut and paste handling below never
            // applies to this manager.
            if(type.equals("Configuration Data Service Manager")) { // keep only the Extension actions and drop the editing entries
                BSubMenuItem actionMenu = (BSubMenuItem) menu.getItem("actions");
                if(actionMenu != null) {
                    for (BMenuItem menuItem : actionMenu.getMenu().getMenuItems()) {
                        if (!menuItem.getCommand().getLabel().contains("Extension")) {
                            ((BSubMenuItem) menu.getItem("actions")).getMenu().removeItem(menuItem.getName());
                        }
                    }
                };
                removeMenuItem(menu, target, cx, "cut");
                removeMenuItem(menu, target, cx, "copy");
                removeMenuItem(menu, target, cx, "paste");
                removeMenuItem(menu, target, cx, "pasteSpecial");
                removeMenuItem(menu, target, cx, "duplicate");
                removeMenuItem(menu, target, cx, "delete");
                removeMenuItem(menu, target, cx, "linkMark");
                removeMenuItem(menu, target, cx, "linkFrom");
                removeMenuItem(menu, target, cx, "linkTo");
                removeMenuItem(menu, target, cx, "rename");
                removeMenuItem(menu, target, cx, "reorder");
                return menu;
            }

            // The keys are the manager's toString() text, so they only match while the manager
            // display strings stay identical to the entries in hideCut and hidePaste.
            if(hideCut.contains(type)) {
                removeMenuItem(menu, target, cx, "cut");
            }
            if (hidePaste.contains(type)){
                removeMenuItem(menu, target, cx, "paste");
            }
        }



        // Reorder stays only when the target is a nano component that supports reordering and has
        // at least two nano children. With one child the entry is removed; with two or more it
        // gets the nano reorder command.
        if (!(target instanceof BNanoBaseComponent) || !((BNanoBaseComponent) target).isReorderSupported()
                || ((BNanoBaseComponent[]) ((BNanoBaseComponent) target).getChildren(BNanoBaseComponent.class)).length < 2)
        {
            removeMenuItem(menu, target, cx, "reorder");
        }
        else
        {
            ((BMenuItem)menu.getItem("reorder")).setCommand(new NanoReorderCommand(owner, (BComponent) target));
        }

        // Cut is kept only for nano components that report move support; the hideCut rule above
        // may already have removed it.
        if ((!(target instanceof BNanoBaseComponent)) || (!((BNanoBaseComponent)target).isMoveSupported()))
        {
            removeMenuItem(menu, target, cx, "cut");
        }

        // Any remaining paste entry is given the nano paste command, which needs the owner to be a
        // transfer widget.
        if((BMenuItem)menu.getItem("paste") != null) {
            ((BMenuItem) menu.getItem("paste")).setCommand(new NanoPasteCommand((BTransferWidget)owner));
        }
        // Collapses separators left next to each other after the removals above.
        menu.removeConsecutiveSeparators();

        return menu;
    }

    // Adds nothing unless the target is a nano component inside a nano application and has a
    // controller. Templates are looked up in the controller's libraries by type name, and the
    // names not found are skipped. Public and static so that callers other than this menu agent
    // can pass their own wire sheet annotation.
    public static void handleAddMenu(BMenu menu, BWidget owner, BObject target, BWsAnnotation wsAnnotation)
    {
        if ((target instanceof BNanoBaseComponent)) {
            BNanoBaseComponent nano = (BNanoBaseComponent)target;
            BNanoApplication nanoApplication = getParentNanoApplication(nano);
            if (null == nanoApplication) {
                return;
            }
            BNe2DeviceExt controller = nano.getNe2DeviceExt();

            if (controller == null) {
                return;
            }

            List<BNanoBaseComponent> componentsForAdd = new ArrayList<>();
            BSoftwareManager softwareManager = controller.getSoftwareManager();
            String[] typeNamesForAdd = (softwareManager.versionSmallerThan("1.5.0.0")) ? TYPE_NAMES_FOR_ADD_1_4 : TYPE_NAMES_FOR_ADD_1_5;

            for (int i = 0; i < typeNamesForAdd.length; i++)
            {
                BNanoBaseComponent child = controller.getLibraries().getComponentByTypeName(BString.make(typeNamesForAdd[i]));
                if (null != child) {
                    componentsForAdd.add(child);
                }
            }
            addAddMenu(menu, owner, nano, componentsForAdd, wsAnnotation);
        }
    }

    // Inserts the Add submenu under the slot name "new" and moves it to the top of the menu.
    // Nothing is added when no template was found or the submenu could not be built.
    private static void addAddMenu(BMenu menu, BWidget owner, BComponent comp, List<BNanoBaseComponent> componentsForAdd, BWsAnnotation wsAnnotation)
    {
        if (componentsForAdd.isEmpty()) {
            return;
        }

        BMenu newMenu = makeAddMenu(owner, comp, wsAnnotation, componentsForAdd);
        if (newMenu == null) {
            return;
        }

        Property p = menu.add("new", new BSubMenuItem(newMenu));
        menu.reorderToTop(p);
    }

    // Returns null for Sedona component parents and whenever building fails, including unresolved
    // names, so the caller then adds no Add entry.
    private static BMenu makeAddMenu(BWidget owner, BComponent parent, BWsAnnotation anno, List<BNanoBaseComponent> componentsForAdd)
    {
        try
        {
            if (parent.getType().getTypeSpec().toString().equals("nsedona:SedonaComponent")) {
                return null;
            }

            // Menu title comes from the lexicon key, with "Add" as the fallback text.
            BMenu menu = new BMenu(lex.get("ContextMenu.Add", "Add"));
            for (int i = 0; i < componentsForAdd.size(); i++) {
                attachAddCommandToAddMenu(owner, menu, parent, (BNanoBaseComponent)componentsForAdd.get(i), anno);
            }
            return menu;
        } catch (UnresolvedException e) {
            return null;
        } catch (Exception e) {
        }return null;
    }

    private static void attachAddCommandToAddMenu(BWidget owner, BMenu menu, BComponent parent, BNanoBaseComponent child, BWsAnnotation anno)
    {
        // The entry name is the text after the last dot of the template's nano name, so a name
        // "A.B.Folder" gives "Folder" and a name without dots is used whole.
        String[] splitted = child.getNanoName().split("[.]");
        String name = splitted[(splitted.length - 1)];
        menu.add(name, new AddNanoComponentCommand(owner, parent, child, anno, name));
    }

    // Does nothing when no item has this name. If the item exists but removal returns null, logs a
    // warning naming the target's type display name, or "unknown" when there is no target.
    public static void removeMenuItem(BMenu menu, BObject target, Context cx, String menuItem)
    {
        if (null != menu.getItem(menuItem))
        {
            BIMenuItem removedItem = menu.removeItem(menuItem);
            if (null == removedItem)
            {
                String targetTypeString;

                if (null != target) {
                    targetTypeString = target.getTypeDisplayName(cx);
                } else {
                    targetTypeString = "unknown";
                }
                // Passing a supplier means the message is formatted only when warnings are logged.
                logger.warning(() -> MessageFormat.format("could not remove menu item from {0} menuItem: {1}", new Object[] { targetTypeString, menuItem }));
            }
        }
    }
    // Removes only when the slot's text equals menuItemText; on a mismatch it logs and keeps the
    // item. A slot that holds no menu item falls through to the plain overload, which ignores
    // names that are absent.
    public static void removeMenuItem(BMenu menu, BObject target, Context cx, String menuItem, String menuItemText)
    {
        BValue itemtoRemove = menu.get(menuItem);
        if ((itemtoRemove instanceof BIMenuItem))
        {
            BIMenuItem item = (BIMenuItem)itemtoRemove;
            if (!menuItemText.equals(item.getText())) {
                logger.warning(() -> MessageFormat.format(" cannot remove menu item {0} because expected itemText {1} but got {2}", new Object[] { menuItem, menuItemText, item.getText() }));
            } else {
                removeMenuItem(menu, target, cx, menuItem);
            }
        } else {
            removeMenuItem(menu, target, cx, menuItem);
        }
    }


    // Walks up the parent chain recursively and returns the first nano application, which may be
    // the component itself. Returns null on reaching a nano application container or running out
    // of parents, so an application is only found below any container.
    public static BNanoApplication getParentNanoApplication(BComponent component)
    {
        if ((null != component) && (!(component instanceof BNanoApplicationContainer)))
        {
            if ((component instanceof BNanoApplication)) {
                return (BNanoApplication)component;
            }
            return getParentNanoApplication((BComponent)component.getParent());
        }
        return null;
    }

    // Copies the file menu agent's flag once, when this class is loaded.
    static boolean disable = BFileMenuAgent.disable;

    // Keys are manager display texts compared with the manager's toString in doMakeMenu; hideCut
    // removes cut and hidePaste removes paste in those managers.
    protected static final Set<String> hideCut = new HashSet<>(Arrays.asList( "Bacnet Point Manager", "Local Io Manager", "Device Manager"));
    protected static final Set<String> hidePaste = new HashSet<>(Arrays.asList("Data Point Manager", "Modbus Point Manager", "Bacnet Point Manager", "Device Discover Manager"));
}
