/*
 * Turns deserialized device responses into library and component-tree objects. parseLibraries
 * walks each schema response whose first data item matches the device-schema request tag. It
 * creates a BLibrary for each assembly-info entry and attaches the component and extension schemas
 * that follow it to the most recently created library, so the order of elements within a response
 * matters. parseTree handles the first tree response in two passes: it first puts a component copy
 * for every serialized object into the controller's component cache, then builds each node and
 * returns the one with no parent. The string constants are the names ComponentSchema matches to
 * pick a concrete component class.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.BMarkerEnum;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.BRequestEnum;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class BinaryApplicationParser
{
    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    /**
     * Names that ComponentSchema.parse compares against a component's base name and its own name;
     * Framework.Core.Container is used in both roles, as a base name and as a component name.
     */
    public static final String FRAMEWORK_SDK_COMPONENT               = "Framework.SDK.Component";
    public static final String FRAMEWORK_SDK_SERVICE                 = "Framework.SDK.Service";
    public static final String FRAMEWORK_CORE_CONTAINER              = "Framework.Core.Container";
    public static final String FRAMEWORK_CORE_APPLICATION_CONTAINER  = "Framework.Core.ApplicationContainer";
    public static final String LIBRARY_CORE_APPLICATION              = "Library.Core.Application";
    public static final String FRAMEWORK_CORE_NETWORK_CONTAINER      = "Framework.Core.NetworkContainer";
    public static final String FRAMEWORK_CORE_SPECIALIZED_CONTAINER  = "Framework.Core.SpecializedContainer";
    public static final String LIBRARY_CORE_INTERFACES               = "Library.Core.Interfaces";
    public static final String LIBRARY_CORE_EQUIPMENT                = "Library.Core.Equipment";
    public static final String LIBRARY_CORE_FOLDER                   = "Library.Core.Folder";
    public static final String LIBRARY_SCHEDULES_SCHEDULE_COMPONENT  = "Library.Schedules.ScheduleComponent";
    public static final String LIBRARY_SCHEDULES_ANALOG_SCHEDULE     = "Library.Schedules.AnalogSchedule";
    public static final String LIBRARY_SCHEDULES_BINARY_SCHEDULE     = "Library.Schedules.BinarySchedule";
    public static final String LIBRARY_SCHEDULES_MULTISTATE_SCHEDULE = "Library.Schedules.MultistateSchedule";
    public static final String FRAMEWORK_CORE_SYSTEM_SERVICE         = "Framework.Core.SystemService";
    public static final String FRAMEWORK_CORE_BACKUP_SERVICE         = "Framework.Core.SystemServices.BackupService";
    public static final String FRAMEWORK_CORE_USER                   = "Framework.Core.User";
    public static final String FRAMEWORK_CORE_LOG_SERVICE            = "Framework.Core.LogService";

    /**
     * Returns an empty array rather than null when the list is empty or every entry is skipped. An
     * entry that fails the tag check is logged and skipped instead of aborting, so one bad
     * response does not lose the others.
     */
    public static BLibrary[] parseLibraries(List<SerializableForm> schemaData)
    {
        ArrayList<BLibrary> libraries = new ArrayList<>();
        if (schemaData.size() > 0)
        {
            LOGGER.info("[BinaryApplicationParser.parseLibraries()]: schemaData.size: " + schemaData.size());
            // Incremented for every schema entry, skipped or processed, so the index in each log
            // line matches the entry's position in schemaData.
            int i = 0;
            for (SerializableForm serializedSchema: schemaData)
            {
                DataMarker  marker      = serializedSchema.marker;
                String      requestType = serializedSchema.data[0].toString();
                if (!requestType.equals(BRequestEnum.DeviceSchemaRequest.getTag()))
                {
                    LOGGER.severe( String.format( "[BinaryApplicationParser.parseLibraries()]: Unexpected Data type: schema[%d]: marker: '%s' requestType: '%s'.\n"
                                                + "Skipping schema processing.", i++, marker.toString(), requestType) );
                    continue;
                }

                LOGGER.info(String.format("[BinaryApplicationParser.parseLibraries()]: Processing: schema[%d]: marker: '%s' requestType: '%s'", i++, marker, requestType));
                List<SerializableForm> serializedLibraries = serializedSchema.elements.toSerializableForms();
                if (serializedLibraries.size() > 0)
                {
                    // Reset for each schema response; a component that arrives before any
                    // assembly-info entry in the same response has no parent and is dropped.
                    BLibrary currentLibrary = null;
                    for (SerializableForm libraryData: serializedLibraries)
                    {
                        marker = libraryData.marker;
                        switch (marker.getValue())
                        {
                            // Only markers 44 and 46 are routed here, which are the same two
                            // markers ComponentSchema.parse accepts, so its null return for a
                            // wrong marker cannot occur on this path.
                            case 44:
                            case 46:
                            {
                                if (currentLibrary == null)
                                {
                                    LOGGER.severe( String.format("[BinaryApplicationParser.parseComponentSchema()]: "
                                                           + "Parent library is null. Cannot add component") );
                                    // This continue moves on to the next serialized element of the
                                    // enclosing for loop, not merely out of the switch.
                                    continue;
                                }

                                BNanoBaseComponent component = ComponentSchema.parse(libraryData).getNanoComponent();
                                // A null component, left by a failed read inside ComponentSchema,
                                // is skipped without another log line.
                                if (component != null) currentLibrary.addComponent(component, true);
                                break;
                            }

                            case 47:
                            {
                                if (currentLibrary == null)
                                {
                                    LOGGER.severe( String.format("[BinaryApplicationParser.parseExtensionSchema()]: "
                                                               + "Parent library is null. Cannot add component") );
                                    continue;
                                }
                                BNanoExtension extension = (BNanoExtension) ExtensionSchema.parse(libraryData).getNanoExtension();
                                // Extensions are stored in the current library through the same
                                // addComponent call as ordinary components.
                                if (extension != null) currentLibrary.addComponent(extension, true);
                                break;
                            }

                            case 91:
                            {
                                // Marker 91 starts a new library, and every later component or
                                // extension in this response attaches to it until the next 91. If
                                // the assembly data yields null, the previous library stays
                                // current.
                                BLibrary library = AssemblyInfoData.parse(libraryData).getLibrary();
                                if (library != null)
                                {
                                    libraries.add(library);
                                    currentLibrary = library;
                                }
                                break;
                            }

                            default:
                            {
                                LOGGER.severe( String.format("[BinaryApplicationParser.parseLibraries()]: Unexpected Data type: "
                                                           + "marker: '%s'.\nSkipping data processing.", marker) );
                            }
                        }
                    }
                }
                else
                {
                    LOGGER.info("[BinaryApplicationParser.parseLibraries()]: No libraries found");
                }
            }
        }
        else
        {
            LOGGER.info("[BinaryApplicationParser.parseLibraries()]: No libraries found");
        }

        return libraries.toArray(new BLibrary[0]);
    }

    /**
     * Reads data[0] as a comma-separated assembly string and data[1] as an integer. For "Core.Lib,
     * Version=2.1" the name is "Core.Lib" and the version is "2.1". A string with no comma has
     * only one part, so indexing the second part throws, and a non-numeric data[1] throws in
     * Integer.parseInt.
     */
    private static BLibrary parseAssemblyInfoData(SerializableForm libraryData)
    {
        DataMarker marker = libraryData.marker;
        if (marker.getValue() != 91)
        {
            LOGGER.severe(String.format("BinaryApplicationParser.parseAssemblyInfoData(): Unexpected Data type: marker: '%s'.\n"
                                      + "Skipping data processing.", marker));
            return null;
        }

        String[] assemblyNameAndVersion = libraryData.data[0].toString().split(",");
        LOGGER.info( String.format( "[BinaryApplicationParser.parseAssemblyInfoData()]: "
                                  + "Processing Library '%s' '%s'", assemblyNameAndVersion[0], assemblyNameAndVersion[1]) );
        return new BLibrary( BMarkerEnum.AssemblyInfoData, Integer.parseInt(libraryData.data[1].toString()),
                             assemblyNameAndVersion[0].trim(), assemblyNameAndVersion[1].replaceFirst("Version=","").trim() );
    }

    /**
     * Only the first entry that carries the tree-request tag is processed, because the method
     * returns from inside the loop. The result is null when there is no data, more than one
     * top-level element, a top-level marker other than 66, or no objects.
     */
    public static BNanoBaseComponent parseTree(List<SerializableForm> treeData, BNe2DeviceExt controller)
    {
        BNanoBaseComponent treeRoot = null;
        List<BNanoBaseComponent> treeNodeComponents = new ArrayList<>();

        if (treeData == null || treeData.size() == 0)
        {
            LOGGER.info("[BinaryApplicationParser.parseTree()]: No tree data found");
            return null;
        }

        LOGGER.info("[BinaryApplicationParser.parseTree()]: treeData.size: " + treeData.size());
        int i = 0;
        for (SerializableForm serializedTree: treeData)
        {
            DataMarker  marker      = serializedTree.marker;
            String      requestType = serializedTree.data[0].toString();
            if (!requestType.equals(BRequestEnum.TreeRequest.getTag()))
            {
                LOGGER.severe( String.format( "[BinaryApplicationParser.parseTree()]: Unexpected Data type: treeData[%d]: marker: '%s' requestType: '%s'.\n"
                                            + "Skipping tree processing.", i++, marker.toString(), requestType) );
                continue;
            }

            LOGGER.info(String.format("[BinaryApplicationParser.parseTree()]: Processing: treeData[%d]: marker: '%s' requestType: '%s'", i++, marker, requestType));
            List<SerializableForm> responseElements = serializedTree.elements.toSerializableForms();
            // More than one top-level element ends the whole parse with null, not just the
            // handling of this entry.
            if (responseElements.size() > 1)
            {
                LOGGER.severe("[BinaryApplicationParser.parseTree()]: Unexpected data: multiple tree roots found "
                               + responseElements.size() + ".\nTree processing stopped.");
                return null;
            }

            SerializableForm   responseElement  = responseElements.get(0);
            marker = responseElement.marker;
            // 66 is the value that the log message below reports as DataMarker.TreeData.
            if (marker.getValue() != 66)
            {
                LOGGER.severe( String.format("[BinaryApplicationParser.parseTree()]: Unexpected Data type: "
                                           + "expected marker: '%s'. received marker: '%s'.\nSkipping data processing.", DataMarker.TreeData, marker) );
                return null;
            }

            BNanoBaseComponent newComponent        = null;
            List<SerializableForm> serializedObjects = responseElement.elements.toSerializableForms();
            if (serializedObjects.size() == 0)
            {
                LOGGER.info("[BinaryApplicationParser.parseTree()]: Empty tree / No tree components found.");
                return null;
            }

            // First pass: register a copy of every library component so parents can be resolved
            for (SerializableForm serializedObject: serializedObjects)
            {
                // Each object is parsed twice, here and again below. Because this pass caches
                // every node first, the second pass can find any parent by global index whatever
                // order the objects arrive in. The type id must be present in the controller's
                // library component cache.
                ObjectData nanoObject = ObjectData.parse(serializedObject, controller,false);
                BNanoBaseComponent component  = (BNanoBaseComponent) controller.getLibraries().getLibraryComponentsCache().get(nanoObject.getTypeId()).newCopy();
                component.setNanoName(nanoObject.getNanoName());
                component.setGlobalIndex(nanoObject.getGlobalIndex());
                component.setParentGlobalIndex(nanoObject.getParentGlobalIndex());
                component.setPersistentId(nanoObject.getPersistentId());
                controller.getComponentCache().put( component );
            }

            for (SerializableForm serializedObject: serializedObjects)
            {
                ObjectData nanoObject = ObjectData.parse(serializedObject,controller);
                // An object that parses to null is skipped without logging.
                if (nanoObject == null) continue;

                try
                {
                    // A parent global index of -1 marks the root; if several nodes carry it, the
                    // last one built is returned.
                    newComponent = nanoObject.createNiagaraComponent(controller);
                    if (newComponent != null && newComponent.getParentGlobalIndex()  == -1)
                        treeRoot = newComponent;
                }
                catch (Exception e)
                {
                    // A failing object is logged together with its parent as looked up in the
                    // component cache, then skipped, so the rest of the tree is still built.
                    LOGGER.severe( String.format( "BinaryApplicationParser.parseTree(): Invalid child '%s' (%d )for parent '%s' (%d)", nanoObject.getNanoName(),
                                                  nanoObject.getGlobalIndex(),
                                                  controller.getComponentCache().get(nanoObject.getParentGlobalIndex()), nanoObject.getParentGlobalIndex()
                                                 ) );
                    e.printStackTrace();
                }
            }

            // This can still be null if no object had parent index -1.
            return treeRoot;
        }

        return null;
    }
}
