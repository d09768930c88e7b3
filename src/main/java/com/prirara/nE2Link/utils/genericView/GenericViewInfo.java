package com.prirara.nE2Link.utils.genericView;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.utils.rpc.serialization.SerializableClass;
import com.prirara.nE2Link.utils.rpc.serialization.SerializableProperty;

import java.util.Objects;

import javax.baja.naming.BOrd;

/**
 * Identifies one view definition; used as a list entry, a map value and the source of the JSON
 * sent to clients.
 */
@SerializableClass
public class GenericViewInfo
{
    // The names of the members are used for serialization and should not be changed.

    /**
     * Name of the generic view.
     */
    @SerializableProperty
    public String viewName;

    /**
     * The ord of the file with the definition of the generic view.
     */
    @SerializableProperty
    public BOrd viewDefinitionFile;

    /**
     * Name of the alternative data source for the table view. If null, the current
     * node from where the view is called will be used.
     */
    @SerializableProperty
    public String altDataSource;


    /**
     * No-argument constructor left for the serializer, which fills the public fields by name.
     */
    public GenericViewInfo()
    {
    }


    public GenericViewInfo(String viewName, BOrd viewDefinitionFile)
    {
        this(viewName, viewDefinitionFile, null);
    }


    public GenericViewInfo(String viewName, BOrd viewDefinitionFile, String altDataSource)
    {
        this.viewName = viewName;
        this.viewDefinitionFile = viewDefinitionFile;
        this.altDataSource = altDataSource;
    }


    public String getViewName()
    {
        return viewName;
    }


    public BOrd getViewDefinitionFile()
    {
        return viewDefinitionFile;
    }


    public String getAltDataSource()
    {
        return altDataSource;
    }


    /**
     * Resolves the component from where to retrieve the data to fill out the table.
     *
     * @param viewTarget The node from where the view was called
     * @return The specified component from where the data should be searched.
     */
    public BNanoBaseComponent resolveDataSource(BNanoBaseComponent viewTarget)
    {
        // The lookup always starts from the Nano root of the target's device, whatever the target
        // node is.
        BNanoBaseComponent nanoRoot = viewTarget.getNe2DeviceExt().getNanoRoot(null);

        BNanoBaseComponent[] children = (BNanoBaseComponent[]) nanoRoot.getChildren(BNanoBaseComponent.class);

        // Null maps to "", which matches no case, so the view falls back to the node it was called
        // from.
        switch (altDataSource == null ? "" : altDataSource)
        {
            case "Root":
                return nanoRoot;
            case "Applications":
                // Only direct children of the root are searched; if no child has the container
                // type, null is returned instead of falling back to viewTarget.
                for (BNanoBaseComponent child : children)
                {
                    if (child.getOriginNameFromLibrary().equals("Framework.Core.ApplicationContainer"))
                    {
                        return child;
                    }
                }

                return null;
            case "Networks":
                for (BNanoBaseComponent child : children)
                {
                    if (child.getOriginNameFromLibrary().equals("Framework.Core.NetworkContainer"))
                    {
                        return child;
                    }
                }

                return null;
            case "Services":
                for (BNanoBaseComponent child : children)
                {
                    if (child.getOriginNameFromLibrary().equals("Framework.Core.SpecializedContainer"))
                    {
                        return child;
                    }
                }

                return null;
            case "System":
                for (BNanoBaseComponent child : children)
                {
                    if (child.getOriginNameFromLibrary().equals("Framework.Core.SystemServices.DeviceService"))
                    {
                        return child;
                    }
                }

                return null;
        }

        // Also reached for any unknown altDataSource value.
        return viewTarget;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GenericViewInfo that = (GenericViewInfo) o;
        // viewName is dereferenced directly, so equals throws NullPointerException on an instance
        // whose viewName is null, such as one built by the no-argument constructor before being
        // filled.
        return viewName.equals(that.viewName)
            && Objects.equals(viewDefinitionFile, that.viewDefinitionFile)
            && Objects.equals(altDataSource, that.altDataSource);
    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, keeping the hash consistent with it.
        return Objects.hash(viewName, viewDefinitionFile, altDataSource);
    }
}
