/*
 * Defines a container node in the nE2 tree that accepts only containers, components and folders as
 * children. Parent checks are skipped outside a station and inside a bog space. Otherwise the
 * inherited rule applies, plus an allowance for a root container placed directly under a
 * BNe2DeviceExt. The workspace views offered and the icon shown depend on whether the container is
 * a library copy, on its origin name and on whether it is named Root.
 */
package com.prirara.nE2Link;

import com.tridium.file.types.bog.BBogSpace;

import javax.baja.agent.AgentList;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoContainer represents a nE2 Container component that can hold other containers,
 * components and folders.
 */
@NiagaraType
public class BNanoContainer
        extends BNanoBaseComponent
{
    //region Type

    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoContainer.class);

    //endregion

    //region Component Legality

    @Override
    public boolean isChildLegal(BComponent child)
    {
        // Type.is also matches subtypes, so BNanoEquipment, which extends BNanoComponent, is
        // accepted as a child.
        return child.getType().is(TYPE)
                || child.getType().is(BNanoComponent.TYPE)
                || child.getType().is(BNanoFolder.TYPE)
                ;
    }

    @Override
    public boolean isParentLegal(BComponent parent)
    {

        // Outside a station, or when the parent lives in a bog space, any parent is accepted
        // without further checks.
        if (!Sys.isStation() || (parent != null && parent.getComponentSpace() instanceof BBogSpace)) {
            return true;
        }

        // A root is a non-library Framework.Core.Container whose parent global index is -1; only
        // such a root gets the extra allowance of sitting under a BNe2DeviceExt.
        boolean isRoot = (!getIsLibraryComponent()
                && getOriginNameFromLibrary().equals("Framework.Core.Container")
                && getParentGlobalIndex() == -1);
        boolean isParentLegal = super.isParentLegal(parent) || (isRoot && parent instanceof BNe2DeviceExt);

            return isParentLegal;
    }

    //endregion

    //region Read Operations

    @Override
    public AgentList getAgents(Context cx)
    {
        AgentList agents = super.getAgents(cx);
        if (getIsLibraryComponent())
        {
            agents.remove(APPLICATION_MANAGER_VIEW);
            agents.remove(DATA_POINT_MANAGER_VIEW);
        }
        else
        {
            String nanoName = this.getOriginNameFromLibrary();
            // An application container moves the application manager view to the top.
            // Library.Core.Application drops only that view and keeps the data point view. Any
            // other origin name loses both views.
            switch (nanoName) {
                case "Framework.Core.ApplicationContainer" -> agents.toTop(APPLICATION_MANAGER_VIEW);
                case "Library.Core.Application" -> agents.remove(APPLICATION_MANAGER_VIEW);
                default -> {
                    agents.remove(APPLICATION_MANAGER_VIEW);
                    agents.remove(DATA_POINT_MANAGER_VIEW);
                }
            }
        }
        return agents;
    }

    @Override
    public BIcon getIcon()
    {
        try
        {

            // Only a container named Root shows the tree icon. If reading the name throws, the
            // inherited icon is used.
            if (this.getName().equals("Root"))
            {
                return iconTree;
            }
        }
        catch (Exception e)
        {
            // Fall back to the default icon if the name cannot be read
        }
        return super.getIcon();
    }

    //endregion

    //region Icon and Constants

    private static final BIcon iconTree = BIcon.make("module://nE2Link/rc/icons/x16/tree.svg");

    private static final String APPLICATION_MANAGER_VIEW = "nE2Link:ApplicationManager";
    private static final String DATA_POINT_MANAGER_VIEW = "nE2Link:DataPointManager";

    //endregion
}
