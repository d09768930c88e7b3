package com.prirara.nE2Link;

import java.util.Arrays;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.IllegalParentException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoExtension is the base class for extensions that can be attached to compatible
 * components in the nE2 hierarchy.
 */
@NiagaraType
@NiagaraProperties
({
        // Flags 65 on extensionId, versus 1 on the others; -1 means no id has been assigned yet.
        @NiagaraProperty(name = "extensionId", type = "int", defaultValue = "-1", flags = 65),
        @NiagaraProperty(name = "isMultipleAllowed", type = "boolean", defaultValue = "false", flags = 1),
        @NiagaraProperty(name = "isTransparent", type = "boolean", defaultValue = "false", flags = 1),
        @NiagaraProperty(name = "isManaged", type = "boolean", defaultValue = "false", flags = 1),
        @NiagaraProperty(name = "compatibleComponents", type = "String", defaultValue = "", flags = 1),

})
public class BNanoExtension
        extends BNanoBaseComponent

{
    //region Types

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@ $nE2Link.BNanoExtension(54890941)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "extensionId"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code extensionId} property.
     * @see #getExtensionId
     * @see #setExtensionId
     */
    public static final Property extensionId = newProperty(65, -1, null);

    /**
     *
     * Get the {@code extensionId} property.
     * @see #extensionId
     */
    public int getExtensionId() { return getInt(extensionId); }

    /**
     *
     * Set the {@code extensionId} property.
     * @see #extensionId
     */
    public void setExtensionId(int v) { setInt(extensionId, v, null); }

////////////////////////////////////////////////////////////////
// Property "isMultipleAllowed"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code isMultipleAllowed} property.
     * @see #getIsMultipleAllowed
     * @see #setIsMultipleAllowed
     */
    public static final Property isMultipleAllowed = newProperty(1, false, null);

    /**
     *
     * Get the {@code isMultipleAllowed} property.
     * @see #isMultipleAllowed
     */
    public boolean getIsMultipleAllowed() { return getBoolean(isMultipleAllowed); }

    /**
     *
     * Set the {@code isMultipleAllowed} property.
     * @see #isMultipleAllowed
     */
    public void setIsMultipleAllowed(boolean v) { setBoolean(isMultipleAllowed, v, null); }

////////////////////////////////////////////////////////////////
// Property "isTransparent"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code isTransparent} property.
     * @see #getIsTransparent
     * @see #setIsTransparent
     */
    public static final Property isTransparent = newProperty(1, false, null);

    /**
     *
     * Get the {@code isTransparent} property.
     * @see #isTransparent
     */
    public boolean getIsTransparent() { return getBoolean(isTransparent); }

    /**
     *
     * Set the {@code isTransparent} property.
     * @see #isTransparent
     */
    public void setIsTransparent(boolean v) { setBoolean(isTransparent, v, null); }

////////////////////////////////////////////////////////////////
// Property "isManaged"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code isManaged} property.
     * @see #getIsManaged
     * @see #setIsManaged
     */
    public static final Property isManaged = newProperty(1, false, null);

    /**
     *
     * Get the {@code isManaged} property.
     * @see #isManaged
     */
    public boolean getIsManaged() { return getBoolean(isManaged); }

    /**
     *
     * Set the {@code isManaged} property.
     * @see #isManaged
     */
    public void setIsManaged(boolean v) { setBoolean(isManaged, v, null); }

////////////////////////////////////////////////////////////////
// Property "compatibleComponents"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code compatibleComponents} property.
     * @see #getCompatibleComponents
     * @see #setCompatibleComponents
     */
    public static final Property compatibleComponents = newProperty(1, "", null);

    /**
     *
     * Get the {@code compatibleComponents} property.
     * @see #compatibleComponents
     */
    public String getCompatibleComponents() { return getString(compatibleComponents); }

    /**
     *
     * Set the {@code compatibleComponents} property.
     * @see #compatibleComponents
     */
    public void setCompatibleComponents(String v) { setString(compatibleComponents, v, null); }

//endregion

//region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoExtension.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//endregion

    //region Life Cycle

    @Override
    public boolean isParentLegal(BComponent parent)
    {
        // Before the station is started every parent is accepted, so saved hierarchies load
        // without checks.
        if (!Sys.isStationStarted()) {
            return true;
        }

        // Library extensions may sit under a library; otherwise the target rules decide.
        boolean valid = parent instanceof BLibrary && getIsLibraryComponent()
                || this.isValidForTarget(parent);
        // A rejected nano parent raises an error naming the extension, its type, the compatible
        // list and the host; other parents just get false.
        if (!valid & parent instanceof BNanoBaseComponent) {
            BNanoBaseComponent host = ((BNanoBaseComponent)parent);
            // Building the message calls getDefaultPropertyName, which may assign an extension id
            // as a side effect.
            throw new IllegalParentException(LEX.module.getModuleName(), "ILLEGAL_EXTENSION", new Object[] {
                    getDefaultPropertyName(host),
                    String.valueOf(getTypeId()),
                    getCompatibleComponents(),
                    host.getOriginNameFromLibrary()
            });
        }
        return valid;
    }


    /**
     * Determines whether this extension can be attached to the specified parent.
     *
     * <p>Checks if the parent is valid based on compatibility rules or interfaces.
     * An extension that is not mounted is always valid.
     *
     * @param target the potential parent
     * @return true if valid, false otherwise
     */
    public boolean isValidForTarget(BComponent target)
    {

        boolean isValid = false;

        // An unmounted extension is not checked yet, so it passes here.
        if (!this.isMounted()) {
            return true;
        }

        if (target instanceof BNanoBaseComponent) {
            BNanoBaseComponent targetComponent = ((BNanoBaseComponent)target);
            // Check compatibility
            String compatibleComponents = getCompatibleComponents();
            // The compatible list is matched by substring, so a name contained in a longer entry
            // also matches; an empty list falls back to doesAcceptExtension.
            isValid = (compatibleComponents.isEmpty() && doesAcceptExtension(targetComponent))
                    || compatibleComponents.contains(targetComponent.getOriginNameFromLibrary())
                    || compatibleComponents.contains(targetComponent.getBaseName());

            // Interfaces are a semicolon-separated list; each trimmed name is matched against the
            // compatible list.
            if (!isValid && !targetComponent.getInterfaces().isEmpty()) {
                // Check if any of the interfaces match compatibleComponents
                isValid = Arrays.stream(targetComponent.getInterfaces().split(";"))
                        .anyMatch(interfaceName -> compatibleComponents.contains(interfaceName.trim()));
            }
        }
        return isValid;
    }

    /**
     * Checks if a target component is allowed to have this extension attached when no
     * compatible components are listed.
     *
     * <p>Containers, non-schema components and IO devices are rejected, as is platform time
     * for action trigger extensions.
     *
     * @param target the target component
     * @return true if allowed, false otherwise
     */
    private boolean doesAcceptExtension(BNanoBaseComponent target)
    {

        // Checks run in order and the first rejection wins.
        if (target instanceof BNanoContainer) {
            return false;
        }
        if (target.getMarker() != BMarkerEnum.ComponentSchema) {
            return false;
        }
        if (target.getOriginNameFromLibrary().equals("Library.IO.Device")) {
            return false;
        }

        if (this.getNanoName().contains("ActionTrigger") && target.getOriginNameFromLibrary().equals("Framework.Core.Schema.PlatformTime")) {
            return false;
        }
        return true;
    }



    /**
     * Generates next available unique extension ID.
     *
     * <p>If the extension ID is currently -1, this method will:
     * <ol>
     *   <li>Scan all existing extensions of the parent for the highest ID</li>
     *   <li>Set this extension's ID to max ID + 1</li>
     * </ol>
     *
     * @return The new extension ID if generated, or existing ID if already valid
     */
    public int makeValidExtensionId(BNanoBaseComponent parent)
    {
        int extensionId = this.getExtensionId();
        // A new id is one more than the highest among the parent's extensions; for example ids 0,
        // 3 and 1 give 4, and no extensions give 0.
        if (extensionId == -1) {

            BNanoExtension[] existingExtensions = parent.getChildren(BNanoExtension.class);
            for (BNanoExtension extension:existingExtensions) {
                // This extension is counted too if it is already a child, which matters only while
                // its id is still -1.
                if (extension.getExtensionId() > extensionId) extensionId = extension.getExtensionId();
            }
            extensionId ++;
        }
        // The id is written back even when unchanged, so an assigned id stays stable.
        this.setExtensionId(extensionId);
        return extensionId;
    }


    /**
     * Generates a unique property name for this extension based on its type.
     *
     * <p>The generated name process:
     * <ol>
     *   <li>Takes the part of the origin name after the last dot</li>
     *   <li>Escapes any special characters</li>
     *   <li>Appends extension ID to ensure uniqueness</li>
     * </ol>
     *
     *
     * @return A unique property name string
     */
    public String getDefaultPropertyName(BNanoBaseComponent parent)
    {
        String defaultName = this.getOriginNameFromLibrary();
        // If there is no dot, lastIndexOf returns -1 and the offset becomes 0, so the whole name
        // is kept.
        int lastIndexOfDot = defaultName.lastIndexOf('.') + 1;

        // A name ending in a dot leaves an empty tail, so the full name is kept then.
        if (defaultName.length() - lastIndexOfDot > 0) {
            defaultName = defaultName.substring(lastIndexOfDot);
        }

        // For example "Library.Ext.Alarm" with id 2 gives "Alarm2".
        return SlotPath.escape(defaultName) + this.makeValidExtensionId(parent);
    }

    /**
     * Generates a host-compatible name for use in component hierarchies.
     *
     * <p>The generated name looks like "e<extensionId>_<propertyName>".
     * Returns null if the extension has no parent or no extension ID.
     *
     * @param extensionProperty property of this extension
     * @return generated host name
     */
    public String getHostNameForExtensionSlot(Property extensionProperty)
    {
        // For example id 3 and property "value" give "e3_value".
        if (this.getParent() != null && this.getExtensionId() != -1) {
            return "e" + this.getExtensionId() + "_" + extensionProperty.getName();
        }
        return null;
    }

    /**
     * Generates a host-compatible name for use in component hierarchies.
     *
     * <p>The generated name looks like "e<extensionId>_<propertyName>".
     * Returns null if the extension has no parent or no extension ID.
     *
     * @param extensionPropertyName name of a property of this extension
     * @return generated host name
     */
    public String getHostNameForExtensionSlot(String extensionPropertyName)
    {
        if (this.getParent() != null && this.getExtensionId() != -1) {
            return "e" + this.getExtensionId() + "_" + extensionPropertyName;
        }
        return null;
    }


    //endregion

    //region Reading Components
    @Override
    public BIcon getIcon()
    {
        return icon;
    }

    private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/extension.svg");

    //endregion

}
