package com.prirara.nE2Link.ui.agents;

import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoApplicationContainer;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.ui.commands.AddNanoComponentCommand;
import com.prirara.nE2Link.ui.commands.EditTagsCommand;
import com.prirara.nE2Link.ui.commands.InvokeNanoAction;
import com.prirara.nE2Link.ui.commands.InvokePortChangeCommand;
import com.prirara.nE2Link.ui.commands.NanoHelpGuideOnTargetCommand;
import com.prirara.nE2Link.ui.commands.NanoPasteCommand;
import com.prirara.nE2Link.ui.commands.NanoReorderCommand;
import com.prirara.nE2Link.ui.commands.NanoReorderTagsCommand;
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
import javax.baja.sys.Action;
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
import javax.baja.ui.Command;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.ui.menu.BIMenuItem;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BMgrTable;

@NiagaraType(agent = @AgentOn(types = { "nE2Link:Ne2DeviceExt", "nE2Link:AsyncConfig", "nE2Link:NanoConfig", "nE2Link:NanoPollScheduler", "nE2Link:SoftwareManager", "nE2Link:NanoBase" }, defaultAgent = AgentOn.Preference.PREFERRED))
@NiagaraSingleton
public class BContextMenuAgent extends BComponentMenuAgent {
	// Singleton
	public static final BContextMenuAgent INSTANCE = new BContextMenuAgent();

	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BContextMenuAgent.class);

	protected static String[] ALLOW_RENAME_OF_PROTECTED_COMPONENTS = { "Library.BACnet.LocalDevice",
			"Library.Modbus.LocalDevice" };

	@SuppressWarnings("removal")
	@Override
	protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx) {

		// Trends manager tables show no context menu at all.
		if (owner instanceof BMgrTable) {
			if (((BMgrTable) owner).getManager().getType().equals(BTrendsManager.TYPE))
				return null;
		}
		BMenu menu = super.doMakeMenu(owner, target, cx);
		// "new" is removed here so that handleAddMenu can put its own nano "new" submenu at the
		// top.
		removeMenuItem(menu, target, cx, "new");
		removeMenuItem(menu, target, cx, "pasteSpecial");

		final Lexicon bajaUILex = UiLexicon.bajaui();

		BMenuItem editTagsMenuItem = getMenuItemByCommandLabel(menu, bajaUILex.get("commands.editTags.label"));
		if (null != editTagsMenuItem) {

			if (target instanceof BNanoBaseComponent && AcceptTags((BNanoBaseComponent) target)
					&& ((BNanoBaseComponent) target).getNe2DeviceExt() != null) {
				BLibrary[] libraries = (BLibrary[]) ((BNanoBaseComponent) target).getNe2DeviceExt().getLibraries()
						.getChildren(BLibrary.class);
				// Tags can be edited only when the device has a library whose nano name contains
				// "Tagging"; otherwise the item is removed.
				if (Arrays.stream(libraries).anyMatch(lib -> lib.getNanoName().contains("Tagging")))
					editTagsMenuItem.setCommand(new EditTagsCommand(owner, (BComponent) target));
				else
					menu.remove(editTagsMenuItem);
			} else {
				menu.remove(editTagsMenuItem);
			}
		}

		// The container named "Root" cannot be deleted.
		if (target instanceof BNanoContainer && ((BNanoContainer) target).getNanoName().equals("Root")) {
			removeMenuItem(menu, target, cx, "delete");
		}

		// Extensions stay where they are: delete, duplicate, rename and cut are removed.
		if (target instanceof BNanoExtension) {
			removeMenuItem(menu, target, cx, "delete");
			removeMenuItem(menu, target, cx, "duplicate");
			removeMenuItem(menu, target, cx, "rename");
			removeMenuItem(menu, target, cx, "cut");
		}

		if (owner instanceof BMgrTable) {
			// The manager is matched by its toString() text, so renaming a manager changes which
			// rules apply. This manager gets no Add submenu.
			if (((BMgrTable) owner).getManager().toString().equals("Configuration Data Service Manager")) {

			} else {
				handleAddMenu(menu, owner, target, null);
			}
		} else {
			handleAddMenu(menu, owner, target, null);
		}

		if (target instanceof BNanoBaseComponent) {
			// Opening a menu on a nano component starts the device's auto-disconnect.
			if (((BNanoBaseComponent) target).getNe2DeviceExt() != null) {
				((BNanoBaseComponent) target).getNe2DeviceExt().startAutoDisconnect();
			}
			Action[] actions = ((BNanoBaseComponent) target).getActionsArray();
			// Assumes the base menu always has an "actions" submenu for a nano component; a
			// missing one would throw here.
			BSubMenuItem TstatActions = (BSubMenuItem) menu.getItem("actions");
			for (final BMenuItem item : TstatActions.getMenu().getMenuItems()) {
				Command command = item.getCommand();
				String commandLabel = command.getLabel();
				// && binds tighter than ||, so any item labelled "Set iFNet Port" lands here even
				// if its command is not an InvokeActionCommand; only the HTTP label is also
				// checked for InvokeActionCommand.
				if (command instanceof InvokeActionCommand && commandLabel.equals("Set HTTP Port")
						|| commandLabel.equals("Set iFNet Port")) {

					boolean isIfnetAction = commandLabel.contains("iFNet");
					Action setPortAction = ((BNanoBaseComponent) target)
							.getAction(isIfnetAction ? "SetIfnetPort" : "SetHTTPPort");
					// Check for SetHttpPort
					if (setPortAction == null) {
						// Falls back to the "SetHttpPort" spelling, used for both the HTTP and
						// iFNet cases, when the first name gives no action; setPortAction may
						// still be null after this.
						setPortAction = ((BNanoBaseComponent) target).getAction("SetHttpPort");
					}

					// Handle port change
					item.setCommand(
							new InvokePortChangeCommand(owner, (BNanoBaseComponent) target, setPortAction, cx));
				} else {

					String name = getActionNameFromDisplayName(actions, (BNanoBaseComponent) target, commandLabel, cx);
					// getActionNameFromDisplayName returns the literal text "null" when nothing
					// matches, and this compares by reference against that same literal, so the
					// item keeps its original command in that case.
					if (name != "null") {
						Action action = ((BNanoBaseComponent) target).getAction(name);

						item.setCommand(new InvokeNanoAction(owner, (BNanoBaseComponent) target, action));
					}
				}
				// Hiding matches by substring of the label, so any action whose label contains one
				// of these texts is removed, even one rewired just above.
				for (int i = 0; i < ACTIONS_TO_HIDE.length; i++) {
					if (commandLabel.contains(ACTIONS_TO_HIDE[i])) {
						((BSubMenuItem) menu.getItem("actions")).getMenu().removeItem(item.getName());
						break;
					}
				}

			}
			// Once every action has been hidden, the empty "Actions" submenu is removed.
			if (((BSubMenuItem) menu.getItem("actions")).getMenu().getMenuItems().length == 0)
				menu.removeItem("actions");

			// The base menu disables rename on protected components; the library origins listed
			// here get it back. Throws if no "rename" item exists.
			if(Arrays.stream(ALLOW_RENAME_OF_PROTECTED_COMPONENTS).anyMatch(((BNanoBaseComponent) target).getOriginNameFromLibrary()::equals))
				menu.getItem("rename").getCommand().setEnabled(true);
			
			// Attach own HelpGuide view
			BIMenuItem viewMenuItem = menu.getItem("views");
			if (viewMenuItem instanceof BSubMenuItem) {
				BSubMenuItem viewMenu = (BSubMenuItem) viewMenuItem;
				BIMenuItem helpGuideMenuItem = viewMenu.getMenu().getItem("helpGuide");
				if (helpGuideMenuItem instanceof BMenuItem) {
					BMenuItem helpGuideMenu = (BMenuItem) helpGuideMenuItem;
					helpGuideMenu.setCommand(new NanoHelpGuideOnTargetCommand(owner));
				}
			}

		} // Add reorder command
		// Reorder is decided twice: the second decision below may remove the item set here, for
		// example when the target has fewer than two nano children.
		if (target instanceof BNanoBaseComponent && ((BNanoBaseComponent) target).isReorderSupported()) {
			((BMenuItem) menu.getItem("reorder"))
					.setCommand(new NanoReorderCommand(owner, (BComponent) target));

			// Attach own HelpGuide view
			BIMenuItem viewMenuItem = menu.getItem("views");
			if (viewMenuItem instanceof BSubMenuItem) {
				BSubMenuItem viewMenu = (BSubMenuItem) viewMenuItem;
				BIMenuItem helpGuideMenuItem = viewMenu.getMenu().getItem("helpGuide");
				if (helpGuideMenuItem instanceof BMenuItem) {
					BMenuItem helpGuideMenu = (BMenuItem) helpGuideMenuItem;
					helpGuideMenu.setCommand(new NanoHelpGuideOnTargetCommand(owner));
				}
			}

		} else
			removeMenuItem(menu, target, cx, "reorder");

		if (owner instanceof BMgrTable) {
			String name = ((BMgrTable) owner).getManager().toString();
			if (!name.equals("Data Point Manager")) {
				removeMenuItem(menu, target, cx, "cut");
			}

			if (name.equals("Configuration Data Service Manager")) {
				BSubMenuItem action = (BSubMenuItem) menu.getItem("actions");
				if (action != null) {
					for (final BMenuItem item : action.getMenu().getMenuItems()) {
						// Only actions whose label contains "Extension" stay in this manager; all
						// other actions are removed.
						if (!item.getCommand().getLabel().contains("Extension")) {
							action.getMenu().removeItem(item.getName());
						}
					}
				}
				removeMenuItem(menu, target, cx, "copy");
				removeMenuItem(menu, target, cx, "paste");
				removeMenuItem(menu, target, cx, "duplicate");
				removeMenuItem(menu, target, cx, "delete");
				removeMenuItem(menu, target, cx, "linkMark");
				removeMenuItem(menu, target, cx, "linkFrom");
				removeMenuItem(menu, target, cx, "linkTo");
				removeMenuItem(menu, target, cx, "rename");
				removeMenuItem(menu, target, cx, "reorder");
				// The name set is shared by copy, paste and duplicate and hides all three, so this
				// branch stops before the hideCopy, hidePaste and hideDuplicate checks.
				return menu;
			}
			if (hideCopy.contains(name)) {
				removeMenuItem(menu, target, cx, "copy");
			}
			if (hidePaste.contains(name)) {
				removeMenuItem(menu, target, cx, "paste");
			}
			if (hideDuplicate.contains(name)) {
				removeMenuItem(menu, target, cx, "duplicate");
			}
		}

		if (owner instanceof BMgrTable && ((BMgrTable) owner).getManager().toString().equals("Web Tags Manager")) {
			// Casts without an instanceof check, so a non-nano target in the Web Tags Manager
			// would throw ClassCastException.
			if (shouldAllowReorder((BNanoBaseComponent) target)) {
				((BMenuItem) menu.getItem("reorder"))
						.setCommand(new NanoReorderTagsCommand(owner, (BComponent) target));
				((BMenuItem) menu.getItem("reorder"))
						.setText(lex.get("ContextMenu.WebOrder", "Web Order"));
			} else
				removeMenuItem(menu, target, cx, "reorder");

		} else {
			// Add reorder command
			if (target instanceof BNanoBaseComponent && ((BNanoBaseComponent) target).isReorderSupported()
					&& ((BNanoBaseComponent[]) ((BNanoBaseComponent) target)
							.getChildren(BNanoBaseComponent.class)).length >= 2) {
				((BMenuItem) menu.getItem("reorder"))
						.setCommand(new NanoReorderCommand(owner, (BComponent) target));
			} else
				removeMenuItem(menu, target, cx, "reorder");
		}

		// Cut appears only when the target is a nano component that supports moving.
		if (!(target instanceof BNanoBaseComponent && ((BNanoBaseComponent) target).isMoveSupported())) {
			removeMenuItem(menu, target, cx, "cut");
		}

		// Add paste command
		if ((BMenuItem) menu.getItem("paste") != null) {
			((BMenuItem) menu.getItem("paste")).setCommand(new NanoPasteCommand((BTransferWidget) owner));
		}

		// Clean up separators left next to each other after items were removed.
		menu.removeConsecutiveSeparators();
		return menu;
	}

	// Maps a localized display label back to an action name and returns the string "null", not a
	// null reference, when no action matches.
	private String getActionNameFromDisplayName(Action[] actions, BNanoBaseComponent target, String displayName,
			Context cx) {
		for (int i = 0; i < actions.length; i++) {
			if (target.getDisplayName(actions[i], cx).equals(displayName)) {
				return actions[i].getName();
			}
		}
		return "null";
	}

	// Tags are accepted on equipment and on the three core data point types only.
	private boolean AcceptTags(BNanoBaseComponent component) {
		if (component instanceof BNanoEquipment) {
			return true;
		} else {
			if (component instanceof BNanoComponent) {
				switch (component.getOriginNameFromLibrary()) {
				case "Library.Core.AnalogDataPoint":
				case "Library.Core.BinaryDataPoint":
				case "Library.Core.MultistateDataPoint":
					return true;
				}
			}
		}
		return false;
	}

	private boolean shouldAllowReorder(BNanoBaseComponent component) {
		if (component instanceof BNanoApplication) {
			return true;
		} else if (component instanceof BNanoEquipment) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieves a menu item based on the text set in its command. This method
	 * searches through all menu items in the provided menu to find one where the
	 * command label matches the specified string.
	 * 
	 * @param menu         The {@code BMenu} object containing the menu items to be
	 *                     searched.
	 * @param commandLabel The text to match against the command labels of the menu
	 *                     items.
	 * @return The {@code BMenuItem} from the provided menu that has the specified
	 *         command label, or {@code null} if no such menu item is found.
	 */
	protected static BMenuItem getMenuItemByCommandLabel(BMenu menu, String commandLabel) {
		// Returns the first item whose command label matches; items without a command are skipped.
		return (BMenuItem) Arrays.stream(menu.getMenuItems())
				.filter(mi -> {
					Command cmd = mi.getCommand();
					return cmd != null && cmd.getLabel().equals(commandLabel);
				})
				.findFirst()
				.orElse(null);
	}

	/**
	 * Handle the add menu, by adding a new component.
	 *
	 * @param menu         The menu we are adding too or removing from
	 * @param owner        The menu's owner.
	 * @param target       The target object
	 * @param wsAnnotation The websheet config for the table.
	 */
	public static void handleAddMenu(BMenu menu, BWidget owner, BObject target,
			BWsAnnotation wsAnnotation) {
		if (target instanceof BNanoBaseComponent) {
			BNanoBaseComponent nano = (BNanoBaseComponent) target;

			// Add is offered only beneath a nano application; an application container ends the
			// search early.
			BNanoApplication nanoApplication = getParentNanoApplication(nano);
			if (null == nanoApplication)
				return;

			BNe2DeviceExt controller = nano.getNe2DeviceExt();
			if (controller == null)
				return;

			List<BNanoBaseComponent> componentsForAdd = new ArrayList<BNanoBaseComponent>();
			BSoftwareManager softwareManager = controller.getSoftwareManager();
			String[] typeNamesForAdd = softwareManager.versionSmallerThan("1.5.0.0") == true
					? TYPE_NAMES_FOR_ADD_1_4 : TYPE_NAMES_FOR_ADD_1_5;
			for (int i = 0; i < typeNamesForAdd.length; i++) {
				BNanoBaseComponent child = controller.getLibraries()
						.getComponentByTypeName(BString.make(typeNamesForAdd[i]));
				// Types missing from the controller's libraries are skipped, and if none are
				// found, no Add menu is shown.
				if (null != child)
					componentsForAdd.add(child);
			}
			addAddMenu(menu, owner, nano, componentsForAdd, wsAnnotation);
		}
	}

	/**
	 * Add the add menu.
	 *
	 * @param menu             The menu we are adding too.
	 * @param owner            The menu's owner.
	 * @param comp             The target object
	 * @param componentsForAdd The components offered for adding.
	 * @param wsAnnotation     The websheet config for the table.
	 */
	@SuppressWarnings("removal")
	private static void addAddMenu(BMenu menu, BWidget owner, BComponent comp,
			List<BNanoBaseComponent> componentsForAdd, BWsAnnotation wsAnnotation) {
		// nothing to add
		if (componentsForAdd.isEmpty())
			return;

		BMenu newMenu = makeAddMenu(owner, comp, wsAnnotation, componentsForAdd);
		if (newMenu == null)
			return;

		// The "new" slot was emptied in doMakeMenu, so adding it here does not clash with the base
		// item.
		Property newMenuItem = menu.add("new", new BSubMenuItem(newMenu));
		menu.reorderToTop(newMenuItem);
	}

	/**
	 * Get the add menu.
	 *
	 * @param owner            The menu's owner.
	 * @param parent           The parent
	 * @param anno             The websheet config for the table.
	 * @param componentsForAdd The components offered for adding.
	 */
	private static BMenu makeAddMenu(BWidget owner, BComponent parent, BWsAnnotation anno,
			List<BNanoBaseComponent> componentsForAdd) {
		try {
			// Sedona components get no Add menu.
			if (parent.getType().getTypeSpec().toString().equals("nsedona:SedonaComponent"))
				return null;

			BMenu menu = new BMenu(lex.get("ContextMenu.Add", "Add"));

			for (int i = 0; i < componentsForAdd.size(); i++) {
				attachAddCommandToAddMenu(owner, menu, parent, componentsForAdd.get(i), anno);
			}

			return menu;
		}
		catch (UnresolvedException e) {
			return null;
		}
		catch (Exception e2) {
			return null;
		}
	}

	/**
	 * Attach the add command to the add menu.
	 *
	 * @param owner  The menu's owner.
	 * @param menu   The menu we are adding too.
	 * @param parent The parent
	 * @param child  The child
	 */
	private static void attachAddCommandToAddMenu(BWidget owner, BMenu menu, BComponent parent,
			BNanoBaseComponent child, BWsAnnotation anno) {
		// The menu label is the last dot-separated part of the nano name, so "Library.Core.Folder"
		// becomes "Folder"; a name without dots is used as it is.
		final String[] splitted = child.getNanoName().split("[.]");
		final String name = splitted[splitted.length - 1];

		menu.add(name, new AddNanoComponentCommand(owner, parent, child, anno, name));
	}

	/**
	 * Remove a menu item from a menu.
	 *
	 * @param menu     The menu
	 * @param target   The target object
	 * @param cx       The context
	 * @param menuItem The id of the item to remove
	 */
	public static void removeMenuItem(BMenu menu, BObject target, Context cx, String menuItem) {
		// Missing items are ignored, and a failed removal is logged as a warning instead of
		// thrown.
		if (null != menu.getItem(menuItem)) {
			BIMenuItem removedItem = menu.removeItem(menuItem);
			if (null == removedItem) {
				final String targetTypeString;
				if (null != target)
					targetTypeString = target.getTypeDisplayName(cx);
				else
					targetTypeString = "unknown";
				logger.warning(() -> MessageFormat.format("could not remove menu item from {0} menuItem: {1}",
						targetTypeString, menuItem));
			}
		}
	}

	/**
	 * Remove a menu item from a menu, but only if its text matches the expected
	 * text.
	 *
	 * @param menu         The menu
	 * @param target       The target
	 * @param cx           The context
	 * @param menuItem     The menu item
	 * @param menuItemText The menu item text
	 */
	public static void removeMenuItem(BMenu menu, BObject target, Context cx, String menuItem, String menuItemText) {
		// The item is left in place when its text differs from the expected text; values that are
		// not menu items skip the check.
		BValue itemtoRemove = menu.get(menuItem);
		if (itemtoRemove instanceof BIMenuItem) {
			BIMenuItem item = (BIMenuItem) itemtoRemove;
			if (!(menuItemText.equals(item.getText()))) {
				logger.warning(
						() -> MessageFormat.format(
								" cannot remove menu item {0} because expected itemText {1} but got {2}",
								menuItem, menuItemText, item.getText()));
				return;
			}
		}
		removeMenuItem(menu, target, cx, menuItem);
	}

	/**
	 * Get the parent nano application.
	 *
	 * @param component The child
	 * @return nano application
	 */
	public static BNanoApplication getParentNanoApplication(BComponent component) {
		// Walks up the parents: null or an application container ends the walk with null, and the
		// first application found is returned.
		if (null == component || component instanceof BNanoApplicationContainer)
			return null;
		if (component instanceof BNanoApplication)
			return (BNanoApplication) component;
		return getParentNanoApplication((BComponent) component.getParent());
	}

	/**
	 * Logger
	 */
	protected static final Logger logger = Logger.getLogger(BContextMenuAgent.TYPE.getTypeSpec().getModuleName());

	/**
	 * Lexicon
	 */
	@SuppressWarnings("removal")
	protected static final Lexicon lex = Lexicon.make(BContextMenuAgent.class);

	/**
	 * Types names for add (1.4 version)
	 */
	protected static final String[] TYPE_NAMES_FOR_ADD_1_4 = { "Library.Core.AnalogDataPoint",
			"Library.Core.BinaryDataPoint", "Library.Core.MultistateDataPoint", "Library.Schedules.AnalogSchedule",
			"Library.Schedules.BinarySchedule", "Library.Schedules.Calendar", "Library.Core.Equipment",
			"Library.Core.Folder" };

	/**
	 * Types names for add (1.5 version)
	 */
	protected static final String[] TYPE_NAMES_FOR_ADD_1_5 = { "Library.Core.AnalogDataPoint",
			"Library.Core.BinaryDataPoint", "Library.Core.MultistateDataPoint", "Library.Schedules.AnalogSchedule",
			"Library.Schedules.BinarySchedule", "Library.Schedules.MultistateSchedule", "Library.Schedules.Calendar",
			"Library.Core.Equipment", "Library.Core.Folder" };

	/**
	 * Actions to hide
	 */
	protected static final String[] ACTIONS_TO_HIDE = { "Set UTC Time", "Discover", "CancelDiscover" };


	static boolean disable = BFileMenuAgent.disable;

	/**
	 * Manager names to not allow copy
	 */
	public static final Set<String> hideCopy = new HashSet<String>(
			Arrays.asList("Tag Manager", "Web Tags Manager", "Configuration Data Service Manager"));

	/**
	 * Manager names to not allow paste
	 */
	public static final Set<String> hidePaste = new HashSet<String>(
			Arrays.asList("Tag Manager", "Web Tags Manager", "Configuration Data Service Manager"));

	/**
	 * Manager names to not allow duplicate
	 */
	public static final Set<String> hideDuplicate = new HashSet<String>(
			Arrays.asList("Tag Manager", "Web Tags Manager", "Configuration Data Service Manager"));

}
