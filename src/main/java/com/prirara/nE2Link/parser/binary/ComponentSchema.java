/*
 * Builds a library component template from one serialized schema element with marker 44 or 46. It
 * reads the element's positional data fields, picks a concrete component class from the base name
 * and the component name, copies the fields onto that component, flags it as a library component,
 * and adds the slots found in the element's children. BinaryApplicationParser.parseLibraries calls
 * parse and attaches the resulting component to its current library.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BMarkerEnum;
import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoApplicationContainer;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.BNanoInterfaces;
import com.prirara.nE2Link.BNanoLogService;
import com.prirara.nE2Link.BNanoNetworkContainer;
import com.prirara.nE2Link.BNanoSpecializedContainer;
import com.prirara.nE2Link.security.BNanoUser;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

import javax.baja.nre.util.Array;
import javax.baja.sys.BFacets;

/**
 * Library component schema parsed from its binary serialization.
 */
public class ComponentSchema extends AbstractNanoData
{
    /**
     * Null when reading the fields or constructing the component failed; callers check
     * getNanoComponent for null.
     */
    private BNanoBaseComponent component;

    private ComponentSchema(SerializableForm componentData)
    {
        super(componentData);
    }

    /**
     * Returns null only for a wrong marker; when a read fails it still returns a schema, wrapping
     * a null component.
     */
    public static ComponentSchema parse(SerializableForm componentData)
    {
        DataMarker marker = componentData.marker;
        if (marker.getValue() != 46 && marker.getValue() != 44)
        {
            LOGGER.severe( String.format("[ComponentSchema.parse()]: Unexpected Data type: marker: '%s'.\nSkipping data processing.", marker) );
            return null;
        }

        BNanoBaseComponent component = null;
        // The component is created only after every read succeeds, so among these defaults only
        // the empty interfaces string can reach it, when data[5] is absent or an empty Array.
        int libraryId  = -1;
        String nanoName   = "";
        String baseName   = "";
        String interfaces = "";
        int typeId     = -1;
        Attributes attributes = null;
        try
        {
            // Fields are read by position: library id as an unsigned byte (a raw -1 reads as 255),
            // name, base name, attributes, and type id as an unsigned short (a raw -1 reads as
            // 65535). A value of another type at any position throws a ClassCastException, which
            // is caught below.
            libraryId           = Byte.toUnsignedInt((Byte)componentData.data[0]);
            nanoName            = componentData.data[1].toString().trim();
            baseName            = componentData.data[2].toString().trim();
            attributes          = Attributes.parse(componentData.data[3]);
            typeId              = Short.toUnsignedInt((Short)componentData.data[4]);
            if (componentData.data.length > 5 && componentData.data[5] instanceof Array && ((Array)componentData.data[5]).size() > 0)
            {
                interfaces = componentData.data[5].toString();
                // Drops the first and last characters of the array's string form and turns commas
                // into semicolons, so a form such as "[A,B]" becomes "A;B".
                if (interfaces.length() >= 2) interfaces = interfaces.substring(1, interfaces.length()-1).replace(',',';');
            }

            // Pick the concrete component class from the base name and the component name
            switch (baseName)
            {
                // Both SDK base names share one mapping, and an unlisted component name falls back
                // to a plain BNanoComponent. For example, base Framework.Core.Container with name
                // Framework.Core.NetworkContainer gives a BNanoNetworkContainer, while an unlisted
                // base always gives BNanoComponent.
                case BinaryApplicationParser.FRAMEWORK_SDK_SERVICE:
                case BinaryApplicationParser.FRAMEWORK_SDK_COMPONENT:
                    switch (nanoName)
                    {
                        case BinaryApplicationParser.FRAMEWORK_CORE_CONTAINER:              component = new BNanoContainer();                   break;
                        case BinaryApplicationParser.LIBRARY_CORE_APPLICATION:              component = new BNanoApplication();                 break;
                        case BinaryApplicationParser.LIBRARY_CORE_INTERFACES:               component = new BNanoInterfaces();                  break;
                        case BinaryApplicationParser.LIBRARY_CORE_EQUIPMENT:                component = new BNanoEquipment();                   break;
                        case BinaryApplicationParser.LIBRARY_CORE_FOLDER:                   component = new BNanoFolder();                      break;
                        case BinaryApplicationParser.FRAMEWORK_CORE_USER:                   component = new BNanoUser();                        break;
                        default:                                                            component = new BNanoComponent();
                    }
                    break;

                case BinaryApplicationParser.FRAMEWORK_CORE_CONTAINER:
                    switch (nanoName)
                    {
                        case BinaryApplicationParser.FRAMEWORK_CORE_APPLICATION_CONTAINER:  component = new BNanoApplicationContainer();       break;
                        case BinaryApplicationParser.FRAMEWORK_CORE_NETWORK_CONTAINER:      component = new BNanoNetworkContainer();            break;
                        case BinaryApplicationParser.FRAMEWORK_CORE_SPECIALIZED_CONTAINER:  component = new BNanoSpecializedContainer();        break;
                        default:                                                            component = new BNanoContainer();
                    }
                    break;

                case BinaryApplicationParser.FRAMEWORK_CORE_SYSTEM_SERVICE:
                    switch (nanoName)
                    {
                        case BinaryApplicationParser.FRAMEWORK_CORE_LOG_SERVICE:            component = new BNanoLogService();                  break;
                        default:                                                            component = new BNanoComponent();
                    }
                    break;

                default:
                    component = new BNanoComponent();
            }
        }
        catch (Exception e) { }

        // Any exception above is swallowed, which leaves component null and skips every step in
        // this block.
        if (component != null)
        {
            component.setMarker( BMarkerEnum.make(marker.getValue()) );
            component.setLibraryId( libraryId );
            component.setTypeId( typeId );
            component.setIsLibraryComponent(true);
            component.setNanoName( nanoName );
            // The library name is also kept as the origin name, so an instance can later be given
            // its own nano name, as parseTree does, while the origin name stays.
            component.setOriginNameFromLibrary( nanoName );
            component.setBaseName( baseName );
            component.setInterfaces( interfaces );
            // Missing attributes give BFacets.NULL rather than null facets.
            component.setComponentFacets( attributes != null ? attributes.getAttributesAsFacets() : BFacets.NULL );

            List<SerializableForm> serializedSlots = componentData.elements.toSerializableForms();
            // Slot definitions come from the element's child forms, not from its data array.
            Slots.addNanoSlots(serializedSlots, component);
        }

        // The schema is built even when component is null.
        ComponentSchema componentSchema = new ComponentSchema(componentData);
        componentSchema.component = component;

        return componentSchema;
    }

    public BNanoBaseComponent getNanoComponent() { return component; }
}
