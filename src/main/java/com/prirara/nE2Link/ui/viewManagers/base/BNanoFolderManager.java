/*
 * Folder manager view that, on load, rebases components other than applications and equipment onto
 * their device's Applications folder and then has NanoFolderModel rebuild the table in full.
 * Afterwards it passes property add and remove events for BNanoBaseComponent slots on to
 * BNanoMgrTable_New, so rows change without a reload. Stopping the view drops all component event
 * registrations, including those the table made through this manager.
 */
package com.prirara.nE2Link.ui.viewManagers.base;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoEquipment;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.BFolderManager;

@NiagaraType
public class BNanoFolderManager extends BFolderManager {

	@Override
	public void stopped() throws Exception 
	{
		super.stopped();

		unregisterForAllComponentEvents();
	}

	protected MgrModel makeModel()
	{
		return new NanoFolderModel(this);
	}

	protected MgrController makeController()
	{
		return new NanoFolderController(this);
	}

	public void doLoadValue(BObject obj, Context cx)
	{	
		// Values that are not BNanoBaseComponent are not loaded at all, so neither
		// super.doLoadValue nor the table reload runs for them.
		if(!(obj instanceof BNanoBaseComponent)) {
			return;
		}

		if (obj instanceof BNanoApplication || obj instanceof BNanoEquipment)
		{/*nothing, pass*/}
		else
		{
			// Other components are shown relative to the device's "Applications" folder
			BNanoBaseComponent folder = (BNanoBaseComponent) ((BNanoBaseComponent)obj).getNe2DeviceExt().getNanoComponentByName(BString.make("Applications"));
			// The folder's ord is resolved against the current value, so the view loads that
			// folder rather than the component passed in.
			obj = folder.getOrdInSpace().get(getCurrentValue());
		}

		super.doLoadValue(obj,cx);

		// The full reload must follow super.doLoadValue so the table queries from the newly loaded
		// target.
		if (getModel() instanceof NanoFolderModel)
			((NanoFolderModel)getModel()).doFullTableReload();
	}

	public void handleComponentEvent(BComponentEvent event)
	{
		super.handleComponentEvent(event);

		// Only the Nano model with a BNanoMgrTable_New can apply incremental row updates; any
		// other combination relies on the base handling alone.
		if ( !( getModel() instanceof NanoFolderModel ) || !( getModel().getTable() instanceof BNanoMgrTable_New) )
			return;

		// Events on actions, topics or with no slot carry no component value and are skipped.
		if (event.getSlot() == null || !event.getSlot().isProperty())
			return;

		Property changedProp = event.getSlot().asProperty();
		if(!changedProp.getType().is(BNanoBaseComponent.TYPE)) {
			return;
		}
		NanoFolderModel nanoFolderModel = (NanoFolderModel)getModel();
		BNanoMgrTable_New nanoMgrTable = (BNanoMgrTable_New)nanoFolderModel.getTable();
		// event.get reads the new or removed component from the event, and the event id tells the
		// table whether to add or remove its row.
		nanoMgrTable.updateComponents((BNanoBaseComponent)event.get(changedProp), event.getId());
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNanoFolderManager.class);
}
