/*
 * Abstract folder manager for data-point views: each subclass supplies only its columns through
 * getColumnsForView. makeModel passes those columns to NanoDataPointViewModel, which filters the
 * rows, and makeController installs NanoDataPointViewController, which handles double-clicks on
 * equipment rows.
 */
package com.prirara.nE2Link.ui.viewManagers.dataPoint;

import com.prirara.nE2Link.ui.viewManagers.base.BNanoFolderManager;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * The base Nano dataPointViewManager behaviour to get the required UI to render it.
 */
@NiagaraType
public abstract class BNanoDataPointManagerBase extends BNanoFolderManager
{
    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoDataPointManagerBase.class);

    /**
     * Called from makeModel; the returned array becomes the model's column set as it stands.
     */
    protected abstract MgrColumn[] getColumnsForView();

    @Override
    protected MgrModel makeModel()
    {
        return new NanoDataPointViewModel(this, getColumnsForView());
    }

    @Override
    protected MgrController makeController()
    {
        return new NanoDataPointViewController(this);
    }
}
