/*
 * Folder model that creates BNanoMgrTable_New, titles it with the manager type's display name,
 * lists BINanoManagerViewComponent rows under BINanoManagerViewContainer folders, and requests
 * event subscriptions two levels deep.
 */
package com.prirara.nE2Link.ui.viewManagers.base;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.interfaces.BINanoManagerViewComponent;
import com.prirara.nE2Link.interfaces.BINanoManagerViewContainer;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.folder.BFolderManager;
import javax.baja.workbench.mgr.folder.FolderModel;

public class NanoFolderModel extends FolderModel {

	public NanoFolderModel(BFolderManager mgr) {
		super(mgr);
	}

	public void doFullTableReload() {
		if(!(getTable() instanceof BNanoMgrTable_New))
			return;

		((BNanoMgrTable_New)getTable()).doFullReload();
	}

	public Type getFolderType(){ return BINanoManagerViewContainer.TYPE; }

	public javax.baja.sys.Type[] getIncludeTypes()
	{ 
		return new Type[] { BINanoManagerViewComponent.TYPE };
	}

	/**
	 * Admits any BNanoBaseComponent, whatever the include types; the table applies it both on full
	 * reload and when adding rows from events.
	 */
	public boolean accept(BComponent comp) {
		if(comp instanceof BNanoBaseComponent)
			return true;
		return false;
	}

	@Override
	protected String makeTableTitle()
	{
		return getManager().getType().getDisplayName(null);
	}

	@Override
	protected BMgrTable makeTable()
	{
		return new BNanoMgrTable_New(this);
	}

	@Override
	public int getSubscribeDepth() { return 2; }
}
