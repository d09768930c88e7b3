/*
 * Workbench view that edits a software manager component. When loaded it reads the component and
 * its parent device extension, builds a six-column table and two command buttons, and registers
 * for the component's events so that changes to the "upgradeProp" slot open or close a modal
 * in-progress dialog on a background thread. Presses in the table change the On Device, Selected
 * and Status cells and then recompute whether "Update Device" is enabled. "Upgrade All" marks
 * out-of-date rows for upgrade. "Update Device" turns the Status texts into semicolon-separated
 * install and uninstall file lists and passes them to the software manager in one call. The
 * controller, renderer and commands all address cells through the shared column index fields and
 * compare cells against the shared lexicon status strings.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BInstallUninstallSoftwareManagerArgs;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.prirara.nE2Link.utils.BUpgradingStatus;
import com.prirara.nE2Link.utils.OsUpdateHelper;
import com.prirara.nE2Link.utils.javabeans.LibraryComp;
import com.tridium.ui.theme.Theme;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.Graphics;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableHeaderRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Editor for managing software libraries on nano devices.
 *
 * <p>Presents a table model that shows library versions on device, on local system (*.pe files), and on OS (OS files)
 * level. Invoking commands on table either upgrades, installs, downgrades or uninstalls software on the
 * nano device.</p>
 *
 **/
@NiagaraType(agent = @AgentOn(types = "nE2Link:SoftwareManager", defaultAgent = AgentOn.Preference.PREFERRED))
public class BNanoSoftwareManager extends BWbComponentView
{
	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BNanoSoftwareManager.class);

	/**
	 * Runs on each load and rebuilds the whole content. The value must be a BSoftwareManager whose
	 * parent is a BNe2DeviceExt, otherwise the casts throw ClassCastException.
	 */
	@Override
	public void doLoadValue(BObject value, Context cx) throws Exception
	{
		super.doLoadValue(value, cx);

		softwareManager = (BSoftwareManager) value;
		ne2DeviceExt = (BNe2DeviceExt) softwareManager.getParent();

		boolean emergency = ne2DeviceExt.isDeviceInEmergencyMode();

		// command area
		upgradeAllCmd = new UpgradeAllCmd(this, true);
		// Update Device is created disabled, but the end of this method sets it again from the
		// emergency flag, so outside emergency mode it starts enabled.
		updateDeviceCmd = new UpdateDeviceCmd(this, false);
		BGridPane commandsPane = new BGridPane(2, new BWidget[] { new BButton(upgradeAllCmd, true, true), new BButton(updateDeviceCmd, true, true) });
		commandsPane.setHalign(BHalign.right);

		// software manager
		softwareManagerModel = new NanoSoftwareManagerTableModel(ne2DeviceExt, new String[]
				{ "On Device", "Name", "Latest Local", "Installed", "Selected", "Status"	});

		// The header order passed to the model must match the column index fields 0 to 5, because
		// every cell access uses those indices.
		softwareManagerTable = new BTable(softwareManagerModel, new NanoSoftwareManagerTableController(softwareManager,
				softwareManagerModel), new TableSelection(), new TableHeaderRenderer(), new NanoTableCellRenderer());

		BEdgePane softwareManagerPane = new BEdgePane();
		softwareManagerPane.setTop(new BBorderPane(commandsPane, BBorder.inset, BInsets.make(10, 0, 0, 10)));
		softwareManagerPane.setCenter(new BBorderPane(softwareManagerTable, BBorder.inset, BInsets.make(0, 0, 0, 0)));

		setContent(softwareManagerPane);

		// register for component events
		registerForComponentEvents(softwareManager);

		// check if there is an update in progress during initialization
		BUpgradingStatus upgradeProp = (BUpgradingStatus) softwareManager.get("upgradeProp");
		// Covers an update that is already running when the view opens, because that status may
		// have been set before this view registered for events.
		if (upgradeProp != null && upgradeProp == BUpgradingStatus.inProgress)
		{
			showPopUp();
		}
		// Emergency mode locks the view by disabling both commands and the table. Otherwise all
		// three are enabled.
		if(emergency){
			updateDeviceCmd.setEnabled(false);
			upgradeAllCmd.setEnabled(false);
			softwareManagerTable.setEnabled(false);
		}else{
			updateDeviceCmd.setEnabled(true);
			upgradeAllCmd.setEnabled(true);
			softwareManagerTable.setEnabled(true);
		}
	}

	/**
	 * Only "upgradeProp" events act here. For id 0 the status ordinal chooses the action: 0 closes
	 * the dialog, 1 opens it, and 2 or 3 clear upgradeIsHappening and close it, while other
	 * ordinals do nothing. For id 1, only an inProgress value opens the dialog. Every event is
	 * still passed to the superclass.
	 */
	@Override
	public void handleComponentEvent(BComponentEvent event)
	{
		int eventId = event.getId();
		if (eventId == 0)
		{
			if (event.getSlotName().equals("upgradeProp"))
			{
				BUpgradingStatus value = (BUpgradingStatus) event.getValue();

				switch (value.getOrdinal())
				{
					case 0:
						closePopUp();
						break;
					case 1:
						showPopUp();
						break;
					case 2:
					case 3:
						upgradeIsHappening = false;
						closePopUp();
						break;
				}
			}
		}
		else if (eventId == 1)
		{
			if (event.getSlotName().equals("upgradeProp"))
			{
				BUpgradingStatus value = (BUpgradingStatus) event.getValue();
				if (value == BUpgradingStatus.inProgress)
				{
					showPopUp();
				}
			}
		}

		super.handleComponentEvent(event);
	}

	/**
	 * Turns mouse presses into edits of the view's table model. Only the two-argument constructor
	 * sets softwareManager and tableModel, and every method here reads them.
	 */
	public class NanoSoftwareManagerTableController extends TableController
	{
		private BSoftwareManager softwareManager;
		private NanoSoftwareManagerTableModel tableModel;

		NanoSoftwareManagerTableController()
		{
		}

		NanoSoftwareManagerTableController(BSoftwareManager softwareManager, NanoSoftwareManagerTableModel softwareManagerModel)
		{
			this.softwareManager = softwareManager;
			this.tableModel = softwareManagerModel;
		}

		/**
		 * Only presses on column 0 (toggle install/uninstall) or column 4 (choose a version) edit
		 * the model. A press on any column then rescans every row, and Update Device is enabled if
		 * some row has a non-empty selection or an Uninstall status. For example, a single row
		 * with selection "" and status "Uninstall" is enough to enable it.
		 */
		@Override
		protected void cellPressed(BMouseEvent event, int row, int col)
		{
			Object obj = tableModel.getValueAt(row, col);

			switch (col)
			{
				case onDeviceColumn: // on device
					librarySelectionChanged(row, obj);
					break;

				case selectedColumn: // selection
					selectedVersionChanged(row);
					break;
			}

			super.cellPressed(event, row, col);
			boolean enabled = false;
			for (int i = 0; i < tableModel.getRowCount(); i++)
			{
				obj = tableModel.getValueAt(i, selectedColumn);
				if (!obj.toString().equals(""))
				{
					enabled = true;
					break; // at least one entry has to be selected for the button to be enabled
				}
				obj = tableModel.getValueAt(i, statusColumn);
				if (obj.toString().equals(uninstall))
				{
					enabled = true;
					break;
				}
			}

			updateDeviceCmd.setEnabled(enabled);
		}

		/**
		 * Read-only rows cannot be toggled. Unchecking a "true" row clears its selection, and it
		 * marks the row Uninstall only if the library is in the on-device list or the not-loaded
		 * list. Otherwise the status becomes empty, which reverts a row that was only checked in
		 * this view. Checking a row selects the latest local version unless it already equals the
		 * installed one by string equality. Example: latest "2.1" and installed "2.0" give
		 * selection "2.1" and, through getStatus, Upgrade.
		 */
		private void librarySelectionChanged(int row, Object obj)
		{
			if (obj.toString().contains("readonly"))
			{
				return; // only selectable if not readonly
			}

			String status = "", selected, onDevice;
			String latestLocal = tableModel.getValueAt(row, latestLocalColumn).toString();
			String installedVersion = tableModel.getValueAt(row, installedColumn).toString();
			String libName = tableModel.getValueAt(row, nameColumn).toString();
			if (obj.toString().equals("true")) // then there is a version installed,... do uninstall
			{
				onDevice = "false"; // now it is uninstalled
				selected = "";
				if(isLibOnDevice(libName) || isLibNotLoaded(libName))
					status = uninstall;
			}
			else // install latest version
			{
				onDevice = "true";
				selected = latestLocal.equals(installedVersion) ? "" : latestLocal; // select nothing if already latest version
				status = getStatus(libName, selected, installedVersion, row);
			}
			tableModel.set(row, onDeviceColumn, onDevice);
			tableModel.set(row, selectedColumn, selected);
			tableModel.set(row, statusColumn, status);
		}

		/**
		 * Acts on rows whose On Device text contains "true", but a "true:readonly" row only if it
		 * is the OS row. If no version list is found, nothing changes. If the version picked in
		 * the dialog compares equal to the installed one, the selection is cleared, so the status
		 * falls back to Latest or Out Of Date.
		 */
		private void selectedVersionChanged(int row)
		{
			Object obj = tableModel.getValueAt(row, onDeviceColumn);
			String libName = tableModel.getValueAt(row, nameColumn).toString();
			String installedVersion;
			String status;
			if (obj.toString().contains("true")&&!(obj.toString().equals("true:readonly") && !libName.equals("OS")))
			{
				List<String> libVersions = getVersions(libName);
				if (libVersions == null)
				{
					return;
				}
				BNanoSelectVersionDialog selectVersionDialog = new BNanoSelectVersionDialog();
				String selectedVersion = selectVersionDialog.prompt(BNanoSoftwareManager.this,
						lex.get("NanoSoftwareManager.messageSelectVersion"),
						libVersions);

				// Column 3 is installedColumn.
				installedVersion = tableModel.getValueAt(row, 3).toString();
				if (OsUpdateHelper.compareVersions(installedVersion, selectedVersion) == 0)
				{
					selectedVersion = "";
				}

				tableModel.set(row, selectedColumn, selectedVersion);

				status = getStatus(libName, selectedVersion, installedVersion, row);
				tableModel.set(row, statusColumn, status);

				// If OS version is changed, update statuses of libraries that are part of OS
				if (!libName.equals("OS"))
				{
					return;
				}
				for (int i = 0; i < tableModel.getRowCount(); i++)
				{
					if (tableModel.getValueAt(i, statusColumn).toString().contains(partOfOs))
					{
						tableModel.set(i, statusColumn, status + ", " + partOfOs);
					}
				}
			}
		}

		/**
		 * Derives the Status text from the installed and selected versions. With nothing
		 * installed, a selection gives Install; no selection gives Not Loaded or empty. With
		 * something installed, a selection gives Downgrade, Upgrade or empty depending on
		 * compareVersions. With no selection it gives Out Of Date if the latest local version is
		 * newer, otherwise Latest.
		 */
		private String getStatus(String libName, String selectedVersion, String installedVersion, int row)
		{
			String status;

			if (installedVersion.equals(""))
			{
				// nothing selected == nothing changed
				if (selectedVersion.equals(""))
				{
					status = isLibNotLoaded(libName) ? notLoaded : "";
				}
				else
				{
					status = install;
				}
			}
			else
			{
				// if selected is not empty, then it either downgrade or upgrade
				if (!selectedVersion.equals(""))
				{
					// compareVersions(installed, selected) > 0 means the installed version is the
					// higher one. Example: installed "2.0", selected "1.5" gives Downgrade.
					if (OsUpdateHelper.compareVersions(installedVersion, selectedVersion) > 0)
					{
						status = downgrade;
					}
					else if (OsUpdateHelper.compareVersions(installedVersion, selectedVersion) < 0)
					{
						status = upgrade;
					}
					else
					{
						status = "";
					}
				}
				// selected is empty, but installed is already installed => latest or outOfDate
				else
				{
					// The row's Latest Local cell is the reference here, so installed "1.0" with
					// latest local "1.2" gives Out Of Date.
					String latestLocal = tableModel.getValueAt(row, latestLocalColumn).toString();
					if (OsUpdateHelper.compareVersions(latestLocal, installedVersion) > 0)
					{
						status = outOfDate;
					}
					else
					{
						status = latest;
					}
				}
			}

			return status;
		}

		private boolean isLibOnDevice(String libName){
			// Matches by nano name against the model's on-device library list.
			return tableModel.getOnDeviceLibraries().stream().anyMatch(f-> f.getNanoName().equals(libName));
		}

		private boolean isLibNotLoaded(String libName)
		{
			// Matches against the names the software manager reports as not loaded.
			return softwareManager.getNotLoadedLibs().contains(libName);
		}

		/**
		 * Looks for the library in the local list first, then the OS list, then the on-device
		 * list, and the first match wins. Returns null if none holds the name. The versions are
		 * sorted in reverse String order, which compares characters rather than version numbers.
		 */
		private List<String> getVersions(String libName)
		{
			java.util.Optional<?> optional = tableModel.getLocalLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
			if(!optional.isPresent())
				optional = tableModel.getOsLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
			if(!optional.isPresent())
				optional = tableModel.getOnDeviceLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();

			if(!optional.isPresent())
			{
				return null;
			}

			LibraryComp libComp = (LibraryComp) optional.get();
			List<String> versions = libComp.getVersions();
			versions.sort(Collections.reverseOrder());
			return versions;
		}
	}

	/**
	 * Colours each cell by its row's Status text, so a whole row shares one colour. The contains
	 * checks run in the order Latest, then Install, Downgrade or Upgrade, then Out Of Date, then
	 * Not Loaded, and the first hit wins. Other texts and other models use the theme's table text
	 * brush.
	 */
	class NanoTableCellRenderer extends TableCellRenderer
	{
		@Override
		public BBrush getForeground(Cell cell)
		{
			TableModel model = getTable().getModel();

			if (model.equals(softwareManagerModel))
			{
				Object obj = model.getValueAt(cell.row, statusColumn);

				if (obj.toString().contains(latest))
				{
					return BBrush.make(String.valueOf(BColor.green));
				}
				else if (obj.toString().contains(install) ||
						obj.toString().contains(downgrade) ||
						obj.toString().contains(upgrade))
				{
					return BBrush.make(String.valueOf(BColor.blue));
				}
				else if (obj.toString().contains(outOfDate))
				{
					return BBrush.make(String.valueOf(BColor.darkGoldenrod));
				}
				else if (obj.toString().contains(notLoaded))
				{
					return BBrush.make(String.valueOf(BColor.lightCoral));
				}
			}

			return Theme.table().getTextBrush(this.getTable());
		}

		/**
		 * Gives each column an equal share of the table width. For example, a 600-wide table with
		 * 6 columns gives 100 per column.
		 */
		@Override
		public double getPreferredCellWidth(Cell cell)
		{
			TableModel model = getTable().getModel();
			return getTable().getWidth() / model.getColumnCount();
		}

		/**
		 * Only column 0 of this view's model is custom painted, as the row icon followed by a
		 * checkbox image chosen by the cell text. Every other cell uses the default painting.
		 */
		@Override
		public void paintCell(Graphics g, Cell cell)
		{
			TableModel model = getTable().getModel();

			if (model.equals(softwareManagerModel))
			{
				// column: on device
				if (cell.column <= 0)
				{
					// background from super class
					paintCellBackground(g, cell);

					// draw in image
					double x = 2;
					// Vertically centres a 16-pixel image. For example, a cell 24 high gives y =
					// 4.
					double y = (cell.height - 16.0) / 2.0;

					BImage icon = model.getRowIcon(cell.row);
					if (icon != null)
					{
						g.drawImage(icon, x, y);
						// Keeps the checkbox at x = 22 whether or not an icon was drawn, unless
						// the alignment below recomputes x from the cell width.
						x += 20.0;
					}
					else
					{
						x += 20.0;
					}

					String s = getCellText(cell);
					BFont font = getFont(cell);

					// adjust depending on column alignment
					switch (model.getColumnAlignment(cell.column).getOrdinal())
					{
						case BHalign.CENTER_ORDINAL:
							x = (cell.width - font.width(s)) / 2;
							break;
						case BHalign.RIGHT_ORDINAL:
							x = cell.width - 2 - font.width(s);
							break;
					}

					g.setFont(font);
					if (cell.selected)
					{
						g.setBrush(getSelectionForeground(cell));
					}
					else
					{
						g.setBrush(getForeground(cell));
					}

					BImage cb;
					if (s.equals("true:readonly"))
					{
						// read-only entries are always drawn as checked
						cb = BImage.make(BIcon.std("widgets/checkBox.png"));
					}
					else
					{
						// Only the exact text "true" shows a checked box here. Any other text,
						// such as "false", shows an empty inset pane.
						cb = BImage.make(s.equals("true") ? BIcon.std("widgets/checkBox.png") : BIcon.std("widgets/insetPane.png"));
					}

					g.drawImage(cb, x, y);
				}
				else
				{
					super.paintCell(g, cell);
				}
			}
			else
			{
				super.paintCell(g, cell);
			}
		}
	}

	/**
	 * Button drawn as blue, left-aligned text. It ignores key presses and never reports hover or
	 * pressed, so it never shows a pressed state.
	 */
	public class BLabelButton extends BButton
	{
		public BLabelButton(String text)
		{
			super(text);
			this.setForeground(BBrush.make(String.valueOf(BColor.blue)));
			this.setHalign(BHalign.left);
		}

		public void keyPressed(BKeyEvent event)
		{
			// don't allow key events
		}

		public boolean isMouseOver()
		{
			return false;
		}

		public boolean isPressed()
		{
			return false;
		}
	}

	//////////////////////////////////////////////////////////
	// Commands
	//////////////////////////////////////////////////////////

	class UpgradeAllCmd extends Command
	{
		private BNanoSoftwareManager manager;

		UpgradeAllCmd(BWidget manager, boolean enabled)
		{
			super(manager, "Upgrade All");
			// The owner widget must be a BNanoSoftwareManager, since the cast runs in the
			// constructor.
			this.manager = (BNanoSoftwareManager) manager;
			this.setEnabled(enabled);
		}

		/**
		 * Calls loadSlots before reading the model. Only rows checked on device, plain or
		 * read-only, whose status contains Out Of Date and whose library is found in the local, OS
		 * or on-device list get their latest local version selected and the status Upgrade. Update
		 * Device is enabled only if at least one row changed, and this command never disables it.
		 * Nothing is sent to the device here.
		 */
		@Override
		public CommandArtifact doInvoke()
		{
			softwareManager.loadSlots();
			boolean upgradeAll = false;

			NanoSoftwareManagerTableModel softwareManagerModel = manager.softwareManagerModel;
			String status;
			String selectedVersion; // selected = selected to be upgraded
			for (int i = 0; i < softwareManagerModel.getRowCount(); i++)
			{
				selectedVersion = softwareManagerModel.getValueAt(i, selectedColumn).toString();

				status = softwareManagerModel.getValueAt(i, statusColumn).toString();
				String libName = softwareManagerModel.getValueAt(i, nameColumn).toString();
				String onDevice = softwareManagerModel.getValueAt(i, onDeviceColumn).toString();
				if (onDevice.equals("true:readonly") || onDevice.equals("true"))
				{
					Optional optional = softwareManagerModel.getLocalLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
					if (!optional.isPresent())
					{
						optional = softwareManagerModel.getOsLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
					}
					if (!optional.isPresent())
					{
						optional = softwareManagerModel.getOnDeviceLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
					}
					if (optional.isPresent() && status.contains(outOfDate))
					{
						LibraryComp libComp = (LibraryComp) optional.get();
						String latestLocal = libComp.getLatestLocal();
						softwareManagerModel.set(i, selectedColumn, latestLocal);
						softwareManagerModel.set(i, statusColumn, upgrade);
						upgradeAll = true;
					}
				}
			}

			if (upgradeAll)
			{
				updateDeviceCmd.setEnabled(true);
			}

			return null;
		}
	}

	class UpdateDeviceCmd extends Command
	{
		private BNanoSoftwareManager manager;

		UpdateDeviceCmd(BWidget manager, boolean enabled)
		{
			super(manager, "Update Device");
			// The owner widget must be a BNanoSoftwareManager, since the cast runs in the
			// constructor.
			this.manager = (BNanoSoftwareManager) manager;
			this.setEnabled(enabled);
		}

		/**
		 * Asks for confirmation, with the device address and port as the dialog text, before
		 * anything is sent. Statuses are matched with equals, so a row whose status reads
		 * "Upgrade, part of OS" adds no file of its own.
		 */
		@Override
		public CommandArtifact doInvoke() throws Exception
		{
			softwareManager.loadSlots();
			StringBuilder sb = new StringBuilder(softwareManager.getIpAddress()).append(":").append(softwareManager.getIFnetPort());
			int io = BDialog.confirm(manager, sb.toString(), lex.get("NanoSoftwareManager.messageConfirmUpdate"));
			if (io != 4) // not confirmed with "yes"
			{
				return null; // do nothing
			}

			String filesToInstall = "";
			String filesToUninstall = "";
			String installedVersion;

			for (int i = 0; i < manager.softwareManagerModel.getRowCount(); i++)
			{
				installedVersion = manager.softwareManagerModel.getValueAt(i, installedColumn).toString();
				String selectedVersion = manager.softwareManagerModel.getValueAt(i, selectedColumn).toString();

				String status = manager.softwareManagerModel.getValueAt(i, statusColumn).toString();
				String libName = manager.softwareManagerModel.getValueAt(i, nameColumn).toString();
				if (status.equals(install) || status.equals(upgrade) || status.equals(downgrade) || status.equals(outOfDate))
				{
					if (selectedVersion.equals(""))
					{
						continue; // safety check.. should not happen
					}
					// OS is installed from a .bin image, libraries from .pe files
					boolean isOs = libName.equals("OS");
					// A blocked OS version change aborts the whole update, so none of the other
					// rows' files are sent either.
					if (isOs && softwareManager.shouldBlockVersionChange(installedVersion, selectedVersion))
					{
						BDialog.error(manager, lex.get("SOFTWARE_MANAGER_TITLE", "Software Manager"), lex.getText("NanoSoftwareManager.messageDowngradeNotPossible", new Object[]{getLowestVersion(installedVersion)}));
						return null;
					}
					else
					{
						String folderName = isOs ? "" : libName + "/";
						String fileName = isOs ? "os" : libName;
						String extension = isOs ? ".bin" : ".pe";
						// Example: library "foo" at "2.1" becomes "foo/foo-2.1.pe;" and the OS at
						// "3.0" becomes "os-3.0.bin;".
						sb = new StringBuilder(folderName).append(fileName).append("-").append(selectedVersion).append(extension);
						filesToInstall += sb + ";";
					}
				}

				if (status.equals(uninstall))
				{
					// Uninstalls are listed by file name without a version or folder. Example:
					// "foo" becomes "foo.pe;".
					sb = new StringBuilder(libName).append(".pe");
					filesToUninstall += sb + ";";
				}
			}

			// Both lists go out in one call, even when one or both strings are empty.
			softwareManager.installAndUninstallFiles(new BInstallUninstallSoftwareManagerArgs(filesToInstall, filesToUninstall));

			return null;
		}
	}

	/**
	 * Sets popUpWanted under the lock first, so a closePopUp that runs before the worker thread
	 * starts cancels the dialog. The worker creates and records the dialog and its own thread
	 * under the lock, then opens it outside the lock, because a modal open blocks until the dialog
	 * closes. Afterwards it clears the references only if they still point to its own dialog, so a
	 * newer dialog's record is left in place.
	 */
	private void showPopUp()
	{
		synchronized (popUpLock)
		{
			popUpWanted = true;
		}
		// open the modal dialog from a separate thread
		Thread t = new Thread(() ->
		{
			BDialog dlg;
			// The null check keeps repeated in-progress events from stacking dialogs, and it is
			// synchronized with closePopUp on the other thread.
			synchronized (popUpLock)
			{
				if (InProgressDlg != null || !popUpWanted)
				{
					return;
				}
				dlg = new BDialog(this, lex.get("SoftwareManager.Header.inProgress"), true, new BLabel(lex.get("SoftwareManager.Text.inProgress")));
				dlg.setBoundsCenteredOnOwner();
				InProgressDlg = dlg;
				popUpThread = Thread.currentThread();
			}
			dlg.open(dlg.getScreenBounds().x(), dlg.getScreenBounds().y(), 250, 100);
			synchronized (popUpLock)
			{
				if (InProgressDlg == dlg)
				{
					InProgressDlg = null;
					popUpThread = null;
				}
			}
		});
		t.start();
	}

	/**
	 * Clears the wish flag and takes the recorded dialog and opener thread under the same lock as
	 * showPopUp. If the dialog is already running it is closed at once. Otherwise a helper thread
	 * yields until the dialog runs or the opener thread has ended, then closes it if it is
	 * running.
	 */
	private void closePopUp()
	{
		// The reference is cleared at once; a dialog that is not yet open is closed as soon as
		// it runs.
		final BDialog dlg;
		final Thread opener;
		synchronized (popUpLock)
		{
			popUpWanted = false;
			dlg = InProgressDlg;
			opener = popUpThread;
			InProgressDlg = null;
			popUpThread = null;
		}
		if (dlg == null)
		{
			return;
		}
		if (dlg.isRunning())
		{
			dlg.close();
			return;
		}
		new Thread(() ->
		{
			while (!dlg.isRunning() && opener != null && opener.isAlive())
			{
				Thread.yield();
			}
			if (dlg.isRunning())
			{
				dlg.close();
			}
		}).start();
	}

	private String getLowestVersion(String version)
	{
		if(OsUpdateHelper.compareVersions(version, "1.8.0.0") >= 0)
		{
			return "1.8.0.0";
		}
		else
		{
			return "1.7.0.0";
		}
	}

	/**
	 * Set by doLoadValue and null before the first load. The inner classes read these fields
	 * directly.
	 */
	BSoftwareManager softwareManager = null;
	BNe2DeviceExt ne2DeviceExt = null;
	NanoSoftwareManagerTableModel softwareManagerModel = null;

	BTable softwareManagerTable = null;
	UpgradeAllCmd upgradeAllCmd = null;
	UpdateDeviceCmd updateDeviceCmd = null;

	protected final static Lexicon lex = Lexicon.make(BNanoSoftwareManager.class);

	BDialog upgradeAllInProgressDlg = null;
	BDialog updateDeviceInProgressDlg = null;
	boolean upgradeIsHappening = false;

	/**
	 * Fixed column indices that must match the header order given to the table model in
	 * doLoadValue.
	 */
	final int onDeviceColumn = 0;
	final int nameColumn = 1;
	final int latestLocalColumn = 2;
	final int installedColumn = 3;
	final int selectedColumn = 4;
	final int statusColumn = 5;

	/**
	 * Only read and written under popUpLock, together with popUpWanted and popUpThread.
	 */
	BDialog InProgressDlg = null;
	private final Object popUpLock = new Object();
	private boolean popUpWanted = false;
	private Thread popUpThread = null;

	// Status texts
	private final String install = lex.get("NanoSoftwareManager.install", "Install");
	/**
	 * Display texts from the lexicon, with defaults. The controller, renderer and commands compare
	 * Status cells against these exact strings using equals or contains, so changing one changes
	 * how rows are coloured and which files are sent.
	 */
	private final String uninstall = lex.get("NanoSoftwareManager.uninstall", "Uninstall");
	private final String latest = lex.get("NanoSoftwareManager.latest", "Latest");
	private final String outOfDate = lex.get("NanoSoftwareManager.outOfDate", "Out Of Date");
	private final String upgrade = lex.get("NanoSoftwareManager.upgrade", "Upgrade");
	private final String downgrade = lex.get("NanoSoftwareManager.downgrade", "Downgrade");
	private final String notLoaded = lex.get("NanoSoftwareManager.notLoaded", "Not Loaded");
	private final String partOfOs = lex.get("NanoSoftwareManager.partOfOS", "part of OS");
}
