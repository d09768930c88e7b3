/*
 * Finds the XML table-view definitions in the generic views directory and tells which views apply
 * to a Nano component type. On the first lookup, loadViewInfo reads each XML file there through
 * parseGenericViewFile and fills three static maps: views per type, the JSON form of those lists
 * per type, and one view per type-and-file key. The getters share these maps and start the scan
 * only while the map they check is empty. getFilter and getColumns parse a view's file again on
 * each call and pass its root to GenericViewFilter or turn its Column elements into ColumnInfo
 * entries.
 */
package com.prirara.nE2Link.utils.genericView;

import com.prirara.nE2Link.jobs.ColumnInfo;
import com.prirara.nE2Link.utils.FileUtil;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;
import com.prirara.nE2Link.utils.rpc.serialization.SerializerException;
import com.tridium.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.util.Lexicon;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

public class GenericViewHelper
{
    protected static Logger LOGGER = Logger.getLogger("nE2Link");

    /**
     * Keyed by trimmed component type; each list holds distinct views, compared by view name, file
     * ord and alternative data source.
     */
    protected static Map<String, List<GenericViewInfo>> viewsForComponentType = new HashMap<>();

    /**
     * Filled from viewsForComponentType only after all files are read, so it has the same keys.
     */
    protected static Map<String, List<JSONObject>> viewsForComponentTypeAsJSON = new HashMap<>();

    protected static Map<String, GenericViewInfo> viewsForComponentTypeAndFile = new HashMap<>();



    public static List<GenericViewInfo> getGenericViews(String nanoType)
        throws SerializerException
    {
        // The scan runs only while this map is empty; if no file yields a usable type, it stays
        // empty and every call scans the directory again.
        if (GenericViewHelper.viewsForComponentType.size() == 0)
        {
            loadViewInfo();
        }

        // Returns null for a type that no definition file lists.
        return GenericViewHelper.viewsForComponentType.get(nanoType);
    }



    public static List<JSONObject> getGenericViewsAsJSON(String nanoType)
        throws SerializerException
    {
        // This map gets entries in the same scan as viewsForComponentType, so either check leads
        // to one load.
        if (GenericViewHelper.viewsForComponentTypeAsJSON.size() == 0)
        {
            loadViewInfo();
        }

        return GenericViewHelper.viewsForComponentTypeAsJSON.get(nanoType);
    }



    public static GenericViewInfo getGenericView(String nanoType, BOrd viewDefinitionFileOrd)
        throws SerializerException
    {
        if (GenericViewHelper.viewsForComponentType.size() == 0)
        {
            loadViewInfo();
        }

        // A match needs the ord's string form to equal the file path used when storing, e.g. type
        // "A" and path "P" give the key "A@P".
        String key = nanoType + "@" + viewDefinitionFileOrd.toString();
        return GenericViewHelper.viewsForComponentTypeAndFile.get(key);
    }



    private static void loadViewInfo()
        throws SerializerException
    {
        BObject object = FileUtil.GENERIC_VIEWS_DIR_ORD.get();
        // A missing or non-directory target is only logged, and the maps stay empty.
        if (!object.getType().is(BDirectory.TYPE))
        {
            LOGGER.severe(String.format("[GenericViewHelper]: Cannot find the directory '%s' with definition of custom table views",
                FileUtil.GENERIC_VIEWS_DIR_ORD));
            return;
        }

        BDirectory genericViewDir = (BDirectory) object;

        BIFile[] files = genericViewDir.listFiles();

        int availableXmlFiles = 0;
        int successfullyProcessedXmlFiles = 0;

        for (BIFile file : files)
        {
            // Subdirectories and files with another extension are ignored; the extension test
            // ignores case, so "VIEW.XML" is read too.
            if (!file.isDirectory() && file.getExtension().equalsIgnoreCase("xml"))
            {
                availableXmlFiles++;

                XElem rootNode = null;

                try
                {
                    rootNode = parseGenericViewFile(file.getAbsoluteOrd());
                }
                catch (LocalizableRuntimeException e)
                {
                    GenericViewHelper.LOGGER.severe(String.format("[GenericViewHelper]: Invalid content in '%s'. Skipping this file",
                        file.getFilePath()));
                }

                if (rootNode == null)
                {
                    continue;
                }

                String viewName;
                XElem viewNameNode = rootNode.elem("ViewName");
                // The empty test runs before trimming, so a name of only spaces passes here and
                // becomes empty after trim.
                if (viewNameNode == null || (viewName = viewNameNode.string()) == null || viewName.isEmpty())
                {
                    GenericViewHelper.LOGGER.severe(String.format("[GenericViewHelper]: No definition for <ViewName> in file '%s'. Skipping this file.", file.getFilePath()));
                    continue;
                }

                viewName = viewName.trim();

                XElem componentTypesNode = rootNode.elem("ForComponentTypes");
                if (componentTypesNode == null)
                {
                    GenericViewHelper.LOGGER.severe(String.format("[GenericViewHelper]: No definition for <ForComponentTypes> in file '%s'. Skipping this file.", file.getFilePath()));
                    continue;
                }

                // Only a <ForComponentTypes> with at least one <ForComponentType> child makes the
                // file usable.
                XElem[] forComponentTypes = componentTypesNode.elems("ForComponentType");
                if (forComponentTypes.length == 0)
                {
                    GenericViewHelper.LOGGER.severe(String.format("[GenericViewHelper]: Empty definition for <ForComponentTypes> in file '%s'. Skipping this file.", file.getFilePath()));
                    continue;
                }

                for (XElem forComponentType : forComponentTypes)
                {
                    String nanoType;
                    // Blank entries are skipped, but one holding only spaces passes and is trimmed
                    // to an empty key.
                    if ((nanoType = forComponentType.string()) == null || nanoType.isEmpty())
                    {
                        continue;
                    }

                    nanoType = nanoType.trim();

                    if (!viewsForComponentType.containsKey(nanoType))
                    {
                        viewsForComponentType.put(nanoType, new ArrayList<>());
                    }

                    List<GenericViewInfo> viewInfos = viewsForComponentType.get(nanoType);
                    // The ord comes from the file path, so this entry and the type-and-file key
                    // rest on the same path string; altDataSource stays null for every scanned
                    // view.
                    GenericViewInfo newViewInfo = new GenericViewInfo(viewName, BOrd.make(file.getFilePath()));
                    // A file that lists the same type twice still adds just one entry to that
                    // type's list.
                    if (!viewInfos.contains(newViewInfo))
                    {
                        viewInfos.add(newViewInfo);
                    }

                    String keyViewsPerComponentTypeAndFile = nanoType + "@" + file.getFilePath();
                    viewsForComponentTypeAndFile.put(keyViewsPerComponentTypeAndFile, newViewInfo);
                }

                rootNode.elem("FilterComponents");

                successfullyProcessedXmlFiles++;
            }
        }

        // prepare JSONObject representations of all the entries in viewsForComponentType Map.
        // One representation for each component type.
        for (String key : viewsForComponentType.keySet())
        {
            List<GenericViewInfo> viewInfoList = viewsForComponentType.get(key);
            // Built only after every file is read, so each type's JSON list covers the views of
            // all files.
            List<JSONObject> jsonObjectList = (List<JSONObject>) Serializer.toJson(viewInfoList, false);
            viewsForComponentTypeAsJSON.put(key, jsonObjectList);
        }
    }



    /**
     * Loads the filter definition contained in the view definition file passed as argument
     *
     * @param viewInfo The view for which the filter should be loaded.
     * @return The filter definition.
     * @throws LocalizableRuntimeException If the content of the filter cannot be read.
     */
    public static GenericViewFilter getFilter(GenericViewInfo viewInfo)
        throws LocalizableRuntimeException
    {
        // No caching here: the file is read and parsed again on every call.
        XElem rootNode = parseGenericViewFile(viewInfo.getViewDefinitionFile());
        return new GenericViewFilter(rootNode);
    }



    /**
     * Loads a list with the column definitions for the view definition file.
     *
     * @param viewInfo The view for which the columns should be loaded.
     * @param cx       The context to use for looking for lexicon descriptions
     * @return A list with the column info definitions
     * @throws LocalizableRuntimeException If the content of the view definition file cannot be read.
     */
    public static ArrayList<ColumnInfo> getColumns(GenericViewInfo viewInfo, Context cx)
        throws LocalizableRuntimeException
    {
        ArrayList<ColumnInfo> cols = new ArrayList<>();

        // The file is parsed again on each call; failures surface as the exceptions from
        // parseGenericViewFile.
        XElem rootNode = parseGenericViewFile(viewInfo.getViewDefinitionFile());

        XElem columnsNode = rootNode.elem("Columns");
        if (columnsNode != null)
        {
            XElem[] columnNodes = columnsNode.elems("Column");
            for (XElem columnNode : columnNodes)
            {
                String slotName = columnNode.get("slotName", null);
                String slotCaption = columnNode.get("slotCaption", null);
                // A caption is looked up in the lexicon, falling back to itself; e.g. view
                // "Alarms" and caption "State" give the key
                // "CustomTableView.Alarms.slotCaption.State".
                if (slotCaption != null && !slotCaption.isEmpty())
                {
                    Lexicon lex = Lexicon.make("nE2Link", cx);
                    String lexKey = "CustomTableView." + SlotPath.escape(viewInfo.getViewName()) + ".slotCaption." + SlotPath.escape(slotCaption);
                    slotCaption = lex.get(lexKey, slotCaption);
                }
                String slotInfo = columnNode.get("slotInfo", "");
                String extTypeRegEx = columnNode.get("extType", null);
                // Missing attributes default to an empty slot info, no extension-type pattern and
                // flags 0.
                int slotFlags = columnNode.geti("flags", 0);

                // Columns without a slot name or caption are dropped without logging, so the
                // result may be empty.
                if (slotName == null || slotName.isEmpty() ||
                    slotCaption == null || slotCaption.isEmpty())
                {
                    continue;
                }

                cols.add(new ColumnInfo(slotCaption, slotName, slotInfo, extTypeRegEx, slotFlags));
            }
        }

        return cols;
    }



    /**
     * Resolves the ord and returns the root element of a view definition, throwing a
     * LocalizableRuntimeException whose lexicon key tells which step failed.
     */
    public static XElem parseGenericViewFile(BOrd viewDefinitionFileOrd)
        throws LocalizableRuntimeException
    {
        BObject object = viewDefinitionFileOrd.get();
        if (!object.getType().is(BIFile.TYPE))
        {
            throw new LocalizableRuntimeException("nE2Link", "GenericView.fileNotFound", new Object[]{viewDefinitionFileOrd});
        }

        BIFile file = (BIFile) object;
        // A directory or a file whose extension is not "xml" in any case is rejected before any
        // reading.
        if (file.isDirectory() || !file.getExtension().equalsIgnoreCase("xml"))
        {
            throw new LocalizableRuntimeException("nE2Link", "GenericView.wrongFileType", new Object[]{viewDefinitionFileOrd});
        }

        XParser parser = null;
        try
        {
            parser = XParser.make(file.getInputStream());
        }
        catch (Exception exception)
        {
            throw new LocalizableRuntimeException("nE2Link", "GenericView.cannotOpenFile", new Object[]{viewDefinitionFileOrd}, exception);
        }

        XElem rootNode = null;

        try
        {
            XElem elem = parser.parse();
            // Any root other than <CustomTableView> leaves rootNode null, which is reported below
            // as noRootNode rather than as a parse error.
            if (elem != null && elem.name().equals("CustomTableView"))
            {
                rootNode = elem;
            }
        }
        catch (Exception exception)
        {
            throw new LocalizableRuntimeException("nE2Link", "GenericView.cannotParseFile", new Object[]{viewDefinitionFileOrd}, exception);
        }

        if (rootNode == null)
        {
            throw new LocalizableRuntimeException("nE2Link", "GenericView.noRootNode", new Object[]{viewDefinitionFileOrd});
        }

        return rootNode;
    }
}
