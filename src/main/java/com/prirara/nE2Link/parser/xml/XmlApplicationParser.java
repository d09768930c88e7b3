/*
 * Builds the nano component model from an application XML document in three passes. parseLibraries
 * reads the library list under schema/libraries. parseLibraryComponents turns the component
 * elements of the matching schema/library element into prototype components, creating their
 * properties from slot elements. parseTree walks the top-level tree element recursively, copying
 * the prototype with the matching typeId from the controller's library component cache, then
 * updating its properties and nesting child components, so that cache must hold the prototypes
 * before it runs.
 */
package com.prirara.nE2Link.parser.xml;

import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoApplicationContainer;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.BNanoInterfaces;
import com.prirara.nE2Link.BNanoNetworkContainer;
import com.prirara.nE2Link.BNanoSpecializedContainer;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.datatypes.BUInt64;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.xml.XElem;

public class XmlApplicationParser {

    /**
     * Uses the same "nE2Link" logger name as XParserEx, so both classes log to one channel.
     */
    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    /**
     * Element names matched against the XML: the library list is read at schema/libraries/library,
     * library components at schema/library/component, and the application tree at a tree element
     * directly under the root.
     */
    public static final String ELEM_NAME_SCHEMA = "schema";
    public static final String ELEM_NAME_LIBRARIES = "libraries";
    public static final String ELEM_NAME_LIBRARY = "library";
    public static final String ELEM_NAME_COMPONENT = "component";
    public static final String ELEM_NAME_SLOT = "slot";
    public static final String ELEM_NAME_TREE = "tree";

    public static final String ATTRIB_NAME_ID = "id";
    public static final String ATTRIB_NAME_NAME = "name";
    public static final String ATTRIB_NAME_VERSION = "version";
    public static final String ATTRIB_NAME_TYPE_ID = "typeId";
    public static final String ATTRIB_NAME_BASE_NAME = "baseName";
    public static final String ATTRIB_NAME_TYPE = "type";
    public static final String ATTRIB_NAME_MIN = "min";
    public static final String ATTRIB_NAME_MAX = "max";
    public static final String ATTRIB_NAME_NOTATION = "notation";
    public static final String ATTRIB_NAME_RANGE = "range";
    public static final String ATTRIB_NAME_VISIBILITY = "visibility";
    public static final String ATTRIB_NAME_READ_ONLY_DEFAULT = "readOnly";
    public static final String ATTRIB_NAME_NULLABLE_DEFAULT = "nullable";
    public static final String ATTRIB_NAME_IS_HIDDEN = "isHidden";
    public static final String ATTRIB_NAME_IS_READ_ONLY = "isReadOnly";
    public static final String ATTRIB_NAME_IS_NULLABLE = "isNullable";
    public static final String ATTRIB_NAME_IS_PERSISTENT = "isPersistent";
    public static final String ATTRIB_NAME_LINK_SOURCE_COMPONENT = "linkSourceComponent";
    public static final String ATTRIB_NAME_LINK_SOURCE_SLOT = "linkSourceSlot";
    public static final String ATTRIB_NAME_VALUE = "value";
    public static final String ATTRIB_NAME_UNIT = "unit";
    public static final String ATTRIB_NAME_TRUE_TEXT = "trueText";
    public static final String ATTRIB_NAME_FALSE_TEXT = "falseText";

    /**
     * Read as text and converted by BUInt64 for tree components only; library components are not
     * given a persistent id here.
     */
    public static final String ATTRIB_NAME_PERSISTENT_ID = "persistentId";

    /**
     * Base and component names compared in parseLibraryComponent to pick the concrete component
     * class; FRAMEWORK_CORE_CONTAINER serves both as a component name and as a base name.
     */
    public static final String FRAMEWORK_SDK_COMPONENT = "Framework.SDK.Component";
    public static final String FRAMEWORK_CORE_CONTAINER = "Framework.Core.Container";
    public static final String FRAMEWORK_CORE_APPLICATION_CONTAINER = "Framework.Core.ApplicationContainer";
    public static final String LIBRARY_CORE_APPLICATION = "Library.Core.Application";
    public static final String FRAMEWORK_CORE_NETWORK_CONTAINER = "Framework.Core.NetworkContainer";
    public static final String FRAMEWORK_CORE_SPECIALIZED_CONTAINER = "Framework.Core.SpecializedContainer";

    public static final String LIBRARY_CORE_INTERFACES = "Library.Core.Interfaces";
    public static final String LIBRARY_CORE_EQUIPMENT = "Library.Core.Equipment";
    public static final String LIBRARY_CORE_FOLDER = "Library.Core.Folder";



    /**
     * Delegates to XParserEx.loadXml, so it also returns null on a parse failure; it locks this
     * class in addition to the lock XParserEx takes.
     */
    public static synchronized XElem loadXml(BOrd xmlFileOrd) {
        return XParserEx.loadXml(xmlFileOrd);
    }

    /**
     * Returns libraries in document order and skips any that parseLibrary rejects; the result is
     * never null, though it may be empty.
     */
    public static BLibrary[] parseLibraries(XElem xmlRoot) {

        ArrayList<BLibrary> libraries = new ArrayList<BLibrary>();
        try {
            // If any level of this chain is missing and the lookup fails, the catch runs before
            // anything was added, giving an empty array. An exception thrown later, such as
            // NumberFormatException from a non-numeric id, ends the loop and keeps the libraries
            // gathered so far.
            XElem[] xmlLibs = xmlRoot.elem(ELEM_NAME_SCHEMA).elem(ELEM_NAME_LIBRARIES).elems(ELEM_NAME_LIBRARY);
            for (XElem xmlLib:xmlLibs) {
                var library = parseLibrary(xmlLib);
                if (library != null) {
                    libraries.add(library);
                }
            }
        } catch(Exception e) {
            LOGGER.severe("NO LIBRARIES IN XML FILE");
        }

        return libraries.toArray(new BLibrary[]{});
    }

    /**
     * All three of id, name and version must be present, though an empty name or version is still
     * accepted. The warning lists the missing ones; for example, a library with only an id logs
     * "[name, version]".
     */
    private static BLibrary parseLibrary(XElem xmlLib) {

        if (!xmlLib.name().equals(ELEM_NAME_LIBRARY)) {
            LOGGER.warning("Unexpected tag in parseLibrary\n" +
                    "Skipping Library Creation for " + xmlLib);

            return null;
        }

        Integer id = XParserEx.readIntegerFromXMLAttribute(xmlLib, ATTRIB_NAME_ID);
        String name = XParserEx.readStringFromXMLAttribute(xmlLib, ATTRIB_NAME_NAME);
        String version = XParserEx.readStringFromXMLAttribute(xmlLib, ATTRIB_NAME_VERSION);

        if (id == null || name == null || version == null) {

            LOGGER.warning("One or more attributes missing [" +
                    (id==null?"id, ":"") +
                    (name==null?"name, ":"") +
                    (version==null?"version":"") +
                    "]\nSkipping Library Creation for " + xmlLib);

            return null;
        }

        return new BLibrary(id, name, version);
    }

    /**
     * Collects components from every schema/library element whose id equals lib's id, so library
     * elements that share an id are merged in document order.
     */
    public static BNanoBaseComponent[] parseLibraryComponents(XElem xmlRoot, BLibrary lib) {

        ArrayList<BNanoBaseComponent> components = new ArrayList<BNanoBaseComponent>();
        try {
            XElem[] xmlLibs = xmlRoot.elem(ELEM_NAME_SCHEMA).elems(ELEM_NAME_LIBRARY);
            for (XElem xmlLib:xmlLibs) {
                // For a library element without an id, readLongFromXMLAttribute returns null and
                // this unboxing throws. Control jumps to the catch, which ends the whole scan and
                // keeps the components found so far.
                if (XParserEx.readLongFromXMLAttribute(xmlLib, ATTRIB_NAME_ID).longValue() != lib.getId()) {
                    continue;
                }
                XElem[] xmlComponents = xmlLib.elems(ELEM_NAME_COMPONENT);
                for (XElem xmlComponent:xmlComponents) {
                    var component = parseLibraryComponent(xmlComponent);
                    if (component != null) {
                        components.add(component);
                    }
                }
            }
        } catch(Exception e) {
            LOGGER.severe("NO COMPONENTS IN LIBRARY \'" + lib + "\'");
        }

        return components.toArray(new BNanoBaseComponent[]{});
    }

    /**
     * Requires a typeId, a non-empty name and a baseName, which may be empty. The component class
     * comes from the baseName/name pair: baseName Framework.SDK.Component with name
     * Library.Core.Folder gives a BNanoFolder, baseName Framework.Core.Container with an unlisted
     * name gives a BNanoContainer, and any other baseName gives a plain BNanoComponent.
     */
    private static BNanoBaseComponent parseLibraryComponent(XElem xmlComponent) {

        if (!xmlComponent.name().equals(ELEM_NAME_COMPONENT)) {
            LOGGER.warning("Unexpected tag in parseLibraryComponent\n" +
                    "Skipping Component Creation for " + xmlComponent);

            return null;
        }

        Integer typeId = XParserEx.readIntegerFromXMLAttribute(xmlComponent, ATTRIB_NAME_TYPE_ID);
        String name = XParserEx.readStringFromXMLAttribute(xmlComponent, ATTRIB_NAME_NAME);
        String baseName = XParserEx.readStringFromXMLAttribute(xmlComponent, ATTRIB_NAME_BASE_NAME);

        if (typeId == null || (name == null || name.length() == 0) || baseName == null) {

            LOGGER.warning("One or more attributes missing or empty [" +
                    (typeId==null?"typeId, ":"") +
                    ((name==null || name.length()==0)?"name, ":"") +
                    (baseName==null?"baseName":"") +
                    "]\nSkipping Component Creation for " + xmlComponent);

            return null;
        }

        BNanoBaseComponent component = null;
        switch(baseName) {
            case (FRAMEWORK_SDK_COMPONENT):
                switch(name) {
                    case (FRAMEWORK_CORE_CONTAINER):
                        component = new BNanoContainer();
                        break;
                    case (LIBRARY_CORE_APPLICATION):
                        component = new BNanoApplication();
                        break;
                    case (LIBRARY_CORE_INTERFACES):
                        component = new BNanoInterfaces();
                        break;
                    case (LIBRARY_CORE_EQUIPMENT):
                        component = new BNanoEquipment();
                        break;
                    case (LIBRARY_CORE_FOLDER):
                        component = new BNanoFolder();
                        break;
                    default:
                        component = new BNanoComponent();
                }
                break;
            case (FRAMEWORK_CORE_CONTAINER):
                switch(name) {
                    case (FRAMEWORK_CORE_APPLICATION_CONTAINER):
                        component = new BNanoApplicationContainer();
                        break;
                    case (FRAMEWORK_CORE_NETWORK_CONTAINER):
                        component = new BNanoNetworkContainer();
                        break;
                    case (FRAMEWORK_CORE_SPECIALIZED_CONTAINER):
                        component = new BNanoSpecializedContainer();
                        break;
                    default:
                        component = new BNanoContainer();
                }
                break;
            default:
                component = new BNanoComponent();
        }
        // The result is flagged as a library component, and each parsed slot then creates a new
        // property on it; tree components later copy this prototype and update these properties
        // instead of creating them.
        component.setTypeId(typeId);
        component.setIsLibraryComponent(true);
        component.setNanoName(name);
        component.setBaseName(baseName);

        BXmlParserSlotInfo[] componentSlots = parseSlotInfos(xmlComponent);
        for (BXmlParserSlotInfo componentSlot:componentSlots) {
            componentSlot.createProperty(component);
        }

        return component;
    }

    /**
     * Each slot's position among all slot children becomes its nanoId, and it is counted before
     * rejected slots are dropped, so ids can have gaps. For example, with three slots where the
     * second has no name, the result holds ids 0 and 2.
     */
    private static BXmlParserSlotInfo[] parseSlotInfos(XElem xmlComponent) {

        ArrayList<BXmlParserSlotInfo> slotInfos = new ArrayList<BXmlParserSlotInfo>();
        if (!xmlComponent.name().equals(ELEM_NAME_COMPONENT)) {

            LOGGER.warning("Unexpected tag in parseSlotInfos\n" +
                    "Skipping all slot creation for " + xmlComponent);

        } else {

            XElem[] xmlSlots = xmlComponent.elems(ELEM_NAME_SLOT);
            for (int slotIndex = 0; slotIndex < xmlSlots.length; slotIndex++) {
                XElem xmlSlot = xmlSlots[slotIndex];
                var slotInfo = parseSlotInfo(xmlSlot, slotIndex);
                if (slotInfo != null) {
                    slotInfos.add(slotInfo);
                }
            }
        }

        return slotInfos.toArray(new BXmlParserSlotInfo[]{});
    }

    /**
     * Turns one slot element into a BXmlParserSlotInfo. Attributes not set here keep
     * BXmlParserSlotInfo's own defaults, while others get explicit fallbacks below.
     */
    private static BXmlParserSlotInfo parseSlotInfo(XElem xmlSlot, int slotIndex) {

        if (!xmlSlot.name().equals(ELEM_NAME_SLOT)) {

            LOGGER.warning("Unexpected tag in parseSlotInfo\n" +
                    "Skipping slot creation for " + xmlSlot);

            return null;
        }

        String name = XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_NAME);
        String type = XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_TYPE);

        if (name == null || name.length() == 0) {
            LOGGER.warning("Missing attribute [" + (name==null||name.length()==0?"name":"") + "]\n" +
                    "Skipping slot creation for " + xmlSlot);

            return null;
        }
        // The type is required only when the slot's grandparent is a library element, as for a
        // slot of a library component definition. Tree slots may omit it, and a null type leaves
        // setNanoType uncalled.
        if ((type == null || type.length() == 0) && xmlSlot.parent().parent().name().equals(ELEM_NAME_LIBRARY)) {
            LOGGER.warning("Missing attribute [" + (type==null||type.length()==0?"type":"") + "]\n" +
                    "Skipping slot creation for " + xmlSlot);

            return null;
        }


        BXmlParserSlotInfo slotInfo = new BXmlParserSlotInfo();
        slotInfo.setNanoName(name);
        if (type != null) {
            slotInfo.setNanoType(type);
        }
        slotInfo.setNanoId(slotIndex);

        // readOnly, isReadOnly and isNullable are set only when present, so their absence can be
        // told apart from false, while nullable, isHidden and isPersistent fall back to false.
        Boolean readOnlyDefault = XParserEx.readBooleanFromXMLAttribute(xmlSlot, ATTRIB_NAME_READ_ONLY_DEFAULT);
        if (readOnlyDefault != null) {
            slotInfo.setReadOnlyDefault(new BStatusBoolean(readOnlyDefault));
        }
        Boolean isReadOnly = XParserEx.readBooleanFromXMLAttribute(xmlSlot, ATTRIB_NAME_IS_READ_ONLY);
        if (isReadOnly != null) {
            slotInfo.setIsReadOnly(new BStatusBoolean(isReadOnly));
        }
        slotInfo.setNullableDefault(XParserEx.readBooleanFromXMLAttribute(xmlSlot, ATTRIB_NAME_NULLABLE_DEFAULT, false));
        Boolean isNullable = XParserEx.readBooleanFromXMLAttribute(xmlSlot, ATTRIB_NAME_IS_NULLABLE);
        if (isNullable != null) {
            slotInfo.setIsNullable(new BStatusBoolean(isNullable));
        }

        // Only the three listed values pass through. Anything else, including an absent attribute
        // read as "", becomes "normal", so a value such as "hidden" also ends up as normal.
        String visibility = XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_VISIBILITY, "");
        switch(visibility) {
            case ("everywhere"):
            case ("normal"):
            case ("nowhere"):
                slotInfo.setVisibility(visibility);
                break;
            default:
                slotInfo.setVisibility("normal");
                break;
        }

        slotInfo.setIsHidden(XParserEx.readBooleanFromXMLAttribute(xmlSlot, ATTRIB_NAME_IS_HIDDEN, false));
        slotInfo.setNotation(XParserEx.readIntegerFromXMLAttribute(xmlSlot, ATTRIB_NAME_NOTATION, 0));
        slotInfo.setNanoRange(XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_RANGE, ""));
        slotInfo.setTrueText(XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_TRUE_TEXT, ""));
        slotInfo.setFalseText(XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_FALSE_TEXT, ""));

        // When min, max or unit is absent, the value is 0 with null status, so a missing bound
        // differs from an explicit 0. A non-numeric text throws NumberFormatException to the
        // caller rather than skipping the slot.
        Double min = XParserEx.readDoubleFromXMLAttribute(xmlSlot, ATTRIB_NAME_MIN);
        if (min != null) {
             slotInfo.setMin(new BStatusNumeric(min));
        } else {
            slotInfo.setMin(new BStatusNumeric(0, BStatus.nullStatus));
        }
        Double max = XParserEx.readDoubleFromXMLAttribute(xmlSlot, ATTRIB_NAME_MAX);
        if (max != null) {
            slotInfo.setMax(new BStatusNumeric(max));
        } else {
            slotInfo.setMax(new BStatusNumeric(0, BStatus.nullStatus));
        }
        Double unit = XParserEx.readDoubleFromXMLAttribute(xmlSlot, ATTRIB_NAME_UNIT);
        if (unit != null) {
            slotInfo.setNanoUnitId(new BStatusNumeric(unit));
        } else {
            slotInfo.setNanoUnitId(new BStatusNumeric(0, BStatus.nullStatus));
        }

        slotInfo.setIsPersistent(XParserEx.readBooleanFromXMLAttribute(xmlSlot, ATTRIB_NAME_IS_PERSISTENT, false));
        // An absent value becomes an empty string with null status, which is distinct from an
        // explicit value="".
        String value = XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_VALUE);
        if (value != null) {
            slotInfo.setValue(new BStatusString(value));
        } else {
            slotInfo.setValue(new BStatusString("", BStatus.nullStatus));
        }

        // Link info pairs the source component's persistent id and the source slot name, both ""
        // when absent, with this slot's own name as the target.
        slotInfo.getLinkInfo().setSourceComponentPersistentId(XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_LINK_SOURCE_COMPONENT, ""));
        slotInfo.getLinkInfo().setSourceSlotName(XParserEx.readStringFromXMLAttribute(xmlSlot, ATTRIB_NAME_LINK_SOURCE_SLOT, ""));
        slotInfo.getLinkInfo().setTargetSlotName(slotInfo.getNanoName());

        return slotInfo;
    }

    /**
     * Each component element directly under tree becomes a top-level result, with its descendants
     * nested inside it. A missing tree logs a severe error and an empty tree logs a warning; both
     * return an empty array. Unlike the library methods, this method does not catch exceptions
     * from parsing.
     */
    public static BNanoBaseComponent[] parseTree(XElem xmlRoot, BNe2DeviceExt controller) {

        ArrayList<BNanoBaseComponent> components = new ArrayList<BNanoBaseComponent>();
        XElem treeRoot = xmlRoot.elem(ELEM_NAME_TREE);
        if (treeRoot == null) {
            LOGGER.severe("Invalid XML File: Missing application tree");
        } else {
            XElem[] xmlComponents = treeRoot.elems(ELEM_NAME_COMPONENT);
            if (xmlComponents.length == 0) {
                LOGGER.warning("Empty application tree");
            } else {
                for (XElem xmlComponent : xmlComponents) {
                    BNanoBaseComponent component = parseTreeComponent(xmlComponent, controller);
                    if (component != null) {
                        components.add(component);
                    }
                }
            }
        }

        return components.toArray(new BNanoBaseComponent[]{});
    }

    /**
     * Rejects an element that lacks a typeId or a non-empty name; baseName is not read, because
     * the class comes from the cached prototype. A typeId with no prototype in the controller's
     * library cache is skipped together with its whole subtree.
     */
    private static BNanoBaseComponent parseTreeComponent(XElem xmlComponent, BNe2DeviceExt controller) {

        if (!xmlComponent.name().equals(ELEM_NAME_COMPONENT)) {
            LOGGER.warning("Unexpected tag in parseTreeComponent\n" +
                    "Skipping Component Creation for " + xmlComponent);

            return null;
        }

        Integer typeId = XParserEx.readIntegerFromXMLAttribute(xmlComponent, ATTRIB_NAME_TYPE_ID);
        String name = XParserEx.readStringFromXMLAttribute(xmlComponent, ATTRIB_NAME_NAME);

        if (typeId == null || (name == null || name.length() == 0)) {

            LOGGER.warning("One or more attributes missing or empty [" +
                    (typeId==null?"typeId, ":"") +
                    ((name==null || name.length()==0)?"name, ":"") +
                    "]\nSkipping Component Creation for " + xmlComponent);

            return null;
        }

        BNanoBaseComponent component = controller.getLibraries().getLibraryComponentsCache().get(typeId.intValue());
        if (component == null) {
            LOGGER.severe("Component with typeId \'" + typeId + "\' not found in any library]\n" +
                    "Skipping Component Creation for " + xmlComponent);

            return null;
        }
        // newCopy gives a separate instance, so the name, persistent id and property updates below
        // change the copy and not the cached prototype that every tree component of this type
        // starts from.
        component = (BNanoBaseComponent) component.newCopy();
        component.setNanoName(name);
        // The persistent id is read as text and passed to BUInt64, so the full unsigned 64-bit
        // range is kept.
        String persistentId = XParserEx.readStringFromXMLAttribute(xmlComponent, ATTRIB_NAME_PERSISTENT_ID);
        if (persistentId != null) {
            component.setPersistentId(BUInt64.make(persistentId));
        }

        // Tree slots update properties the prototype already has. Slots that are link targets are
        // also recorded in the controller's link cache, keyed by this component.
        BXmlParserSlotInfo[] componentSlots = parseSlotInfos(xmlComponent);
        for (BXmlParserSlotInfo componentSlot:componentSlots) {
            componentSlot.updateProperty(component);
            if (componentSlot.isLinkTarget()) {
                controller.getXmlLinkCache().put(component, componentSlot.getLinkInfo());
            }
        }

        LOGGER.info("Successfully parsed component \'" + xmlComponent+ "\'   , child of \'" + xmlComponent.parent() + "\'");

        // Children are parsed depth-first before this component is returned, and each is added
        // under its default property name; the recursion depth follows the XML nesting.
        XElem[] xmlChildren = xmlComponent.elems(ELEM_NAME_COMPONENT);
        for (XElem xmlChild:xmlChildren) {
            var childComponent = parseTreeComponent(xmlChild, controller);
            if (childComponent != null) {
                component.add(childComponent.getDefaultPropertyName(), childComponent, null);
            }
        }

        return component;
    }

}
