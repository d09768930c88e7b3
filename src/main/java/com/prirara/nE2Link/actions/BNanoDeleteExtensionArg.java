package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoExtension;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Event argument for an extension deletion. The parent is kept as an ord rather than a reference
 * so the argument can be stored and resolved later against the station; the deleted extension is
 * identified by its index, with -1 meaning unset.
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "extensionParentOrd", type = "BOrd", defaultValue = "BOrd.NULL"),
        @NiagaraProperty(name = "extensionId", type = "int", defaultValue = "-1")})
public class BNanoDeleteExtensionArg extends BNanoContextArg {

    /*-
     BNanoDeleteExtensionArg
     {@link BOrd} to the parent of the deleted extension.
     */
    public static final Property extensionParentOrd = newProperty(0, BOrd.NULL, null);

    /**
     * Get the {@code extensionParentOrd} property.
     * {@link BOrd} to the parent of the deleted extension.
     * @see BNanoDeleteExtensionArg#extensionParentOrd
     */
    public BOrd getExtensionParentOrd() {
        return (BOrd) get(extensionParentOrd);
    }

    /**
     * Set the {@code extensionParentOrd} property.
     * {@link BOrd} to the parent of the deleted extension.
     * @see BNanoDeleteExtensionArg#extensionParentOrd
     */
    public void setExtensionParentOrd(BOrd v) {
        set(extensionParentOrd, v, null);
    }
    /*-
     BNanoDeleteExtensionArg
     Integer denoting the index of the deleted extension.
     */
    public static final Property extensionId = newProperty(0, -1, null);

    /**
     * Get the {@code extensionId} property.
     * Integer denoting the index of the deleted extension.
     *
     * @see BNanoDeleteExtensionArg#extensionId
     */
    public int getExtensionId() {
        return getInt(extensionId);
    }

    /**
     * Set the {@code extensionId} property.
     * Integer denoting the index of the deleted extension.
     *
     * @see BNanoDeleteExtensionArg#extensionId
     */
    public void setExtensionId(int v) {
        setInt(extensionId, v, null);
    }

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoDeleteExtensionArg.class);

    //endregion Type

    private BNanoBaseComponent _extensionParent;

    public BNanoDeleteExtensionArg() {
    }

    /**
     * Creates a delete extension event argument.
     *
     * @param parent                 The extension parent, its ord is stored to be resolved later.
     * @param deletedExtensionId The index of the deleted extension.
     */
    public BNanoDeleteExtensionArg(BNanoBaseComponent parent, int deletedExtensionId) {
        // A null parent leaves the ord at BOrd.NULL, which makes getExtensionParent and
        // getExtension return null.
        if (parent != null) {
            this.setExtensionParentOrd(parent.getHandleOrd());
        }
        // Negative indexes are ignored, so the id stays at its default of -1 rather than taking
        // any other negative value.
        if (deletedExtensionId > -1) {
            this.setExtensionId(deletedExtensionId);
        }
    }

    /**
     * Creates a delete extension event argument.
     *
     * @param parent                 The extension parent, its ord is stored to be resolved later.
     * @param deletedExtensionId The index of the deleted extension.
     * @param callContext            Optional context.
     */
    public BNanoDeleteExtensionArg(BNanoBaseComponent parent, int deletedExtensionId,  Context callContext) {
        // Only the facets of the context are kept, since a Context itself is not stored as a
        // property.
        this(parent, deletedExtensionId);
        if (callContext != null) {
            this.setCallContext(callContext.getFacets());
        }
    }

    /**
     * Get the extension parent component.
     */
    public BNanoBaseComponent getExtensionParent() {
        // A NULL ord means no parent was given. It is checked before the cache so a missing parent
        // never triggers a station lookup.
        if (getExtensionParentOrd().equals(BOrd.NULL)) {
            return null;
        }

        // The resolved parent is cached after the first lookup. Changing the ord afterwards does
        // not refresh it.
        if (_extensionParent != null) {
            return _extensionParent;
        }

        // Resolves against the running station, so this only works where Sys.getStation() is
        // available.
        _extensionParent = (BNanoBaseComponent) getExtensionParentOrd().get(Sys.getStation());
        return _extensionParent;
    }

    /**
     * Get the deleted extension
     */
    public BNanoExtension getExtension() {
        // Returns null when there is no parent or no extension property for the stored index, for
        // example when the id is still -1.
        BNanoBaseComponent extensionHost = getExtensionParent();
        Property extensionProp = extensionHost != null ? extensionHost.getNanoExtensionProperty(getExtensionId()) : null;
        return extensionProp != null ? (BNanoExtension) extensionHost.get(extensionProp): null;
    }

}
