/*
 * Limits the folder manager's commands to edit alone and returns empty tag and template command
 * arrays, so those command groups offer nothing.
 */
package com.prirara.nE2Link.ui.viewManagers.base;

import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.folder.BFolderManager;
import javax.baja.workbench.mgr.folder.FolderController;

public class NanoFolderController extends FolderController
{
	public NanoFolderController( BFolderManager manager )
	{
		super(manager);
	}

	protected MgrController.IMgrCommand[] makeCommands()
	{
		return new MgrController.IMgrCommand[]{ edit };
	}

	protected MgrController.IMgrCommand[] makeTagCommands()
	{
		return new MgrController.IMgrCommand[0];
	}

	protected MgrController.IMgrCommand[] makeTemplateCommands()
	{
		return new MgrController.IMgrCommand[0];
	}

}
