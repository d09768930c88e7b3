package com.prirara.nE2Link.utils.genericView;

import com.prirara.nE2Link.BNanoBaseComponent;

import java.util.ArrayList;

import javax.baja.xml.XElem;

/**
 * Filter read from the root <CustomTableView> element of a view definition file. Component filters
 * decide which components supply rows; subfolder filters decide which containers are descended
 * into.
 */
public class GenericViewFilter
{
    /**
     * List of Nano component types that have the data to be shown in the table.
     * If the list is empty, every component matches.
     */
    private ArrayList<String> componentFilters = new ArrayList<>();

    /**
     * Allowed depth of subfolders to be evaluated. If null, the depth is not limited.
     */
    private Integer allowedSubfolderDepth;

    /**
     * List of types of Nano subfolder components that have themselves the data to be shown in the table
     * or which look for sub-subfolders that have data.
     */
    private ArrayList<String> subfolderFilters = new ArrayList<>();


    public GenericViewFilter(XElem rootNode)
    {
        XElem filterComponentsNode = rootNode.elem("FilterComponents");
        if (filterComponentsNode != null)
        {
            XElem[] filterComponentNodes = filterComponentsNode.elems("FilterComponent");
            for (XElem filterComponentNode : filterComponentNodes)
            {
                // Entries are only trimmed, so an empty <FilterComponent> adds "" and makes the
                // list non-empty, after which only a type named "" matches.
                componentFilters.add(filterComponentNode.string().trim());
            }
        }

        XElem includeSubfoldersNode = rootNode.elem("IncludeSubfolders");
        if (includeSubfoldersNode != null)
        {
            // A missing depthLimit leaves the depth unlimited; a non-numeric value makes
            // Integer.valueOf throw NumberFormatException out of the constructor.
            String depthLimit = includeSubfoldersNode.get("depthLimit", null);
            allowedSubfolderDepth = depthLimit != null ? Integer.valueOf(depthLimit) : null;

            // Subfolder types are read only inside <IncludeSubfolders>, so without that element no
            // component ever matches the subfolder filter.
            filterComponentsNode = includeSubfoldersNode.elem("FilterComponents");
            if (filterComponentsNode != null)
            {
                XElem[] filterComponentNodes = filterComponentsNode.elems("FilterComponent");
                for (XElem filterComponentNode : filterComponentNodes)
                {
                    String filterComponentType = filterComponentNode.string().trim();
                    // Blank entries are dropped here, unlike the top-level component filters.
                    if (!filterComponentType.isEmpty())
                    {
                        subfolderFilters.add(filterComponentType);
                    }
                }
            }
        }
    }


    /**
     * Returns the live list, so changes by a caller alter this filter's matching.
     */
    public ArrayList<String> getComponentFilters()
    {
        return componentFilters;
    }


    public ArrayList<String> getSubfolderFilters()
    {
        return subfolderFilters;
    }


    /**
     * Checks if the component passed has the correct type.
     *
     * @param component The component to check for correct type.
     * @return true, if the component matches the criteria; false, otherwise.
     */
    public boolean matchComponentFilter(BNanoBaseComponent component)
    {
        // An empty list means no type restriction, so every component matches.
        return componentFilters.isEmpty() ? true : componentFilters.contains(component.getOriginNameFromLibrary());
    }


    /**
     * Checks whether the component passed as argument can or must be evaluated, because it is a folder that can contain
     * the desired type.
     *
     * @param component The Nano component to be checked for subfolder criteria
     * @return true, if the component is a subfolder where the desired type can be searched; false, otherwise.
     */
    public boolean matchSubfolderFilter(BNanoBaseComponent component)
    {
        // Unlike the component filter, an empty list matches nothing, so subfolders are only
        // followed for types listed explicitly.
        return subfolderFilters.contains(component.getOriginNameFromLibrary());
    }


    /**
     * Checks whether the component passed as argument matches either the component filter
     * or the subfolder filter.
     *
     * @param component         The Nano component to be checked for matching filter criteria.
     * @return true, if component matches criteria; false, otherwise.
     */
    public boolean matchFilter(BNanoBaseComponent component)
    {
        return matchComponentFilter(component) || matchSubfolderFilter(component);
    }


    /**
     * Checks if the current subfolder level is still valid, considering any limitations imposed by the filter.
     *
     * @param currentSubfolderLevel     The current depth level in the traced subfolder structure.
     * @return true, if the evaluation of subfolder should continue; false, otherwise.
     */
    public boolean isSubfolderLevelValid(int currentSubfolderLevel)
    {
        // The limit is inclusive: with depthLimit="2", levels 0, 1 and 2 are valid and level 3 is
        // not. A negative limit rejects level 0 as well.
        return allowedSubfolderDepth == null || currentSubfolderLevel <= allowedSubfolderDepth;
    }

}
