package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSoftwareManagerArgs
 * Argument wrapper holding the name of a library.
 */
@NiagaraType
@NiagaraProperty(
        name = "libraryName",
        type = "BString",
        defaultValue = "BString.DEFAULT"
)
public class BSoftwareManagerArgs
        extends BNanoContextArg
{
    // region Property "libraryName"

    /**
     * Slot for the {@code libraryName} property.
     * @see #getLibraryName
     * @see #setLibraryName
     */
    public static final Property libraryName = newProperty(0, BString.DEFAULT, null);

    /**
     * Get the {@code libraryName} property.
     * @see #libraryName
     */
    public String getLibraryName() { return getString(libraryName); }

    /**
     * Set the {@code libraryName} property.
     * @see #libraryName
     */
    public void setLibraryName(String v) { setString(libraryName, v, null); }

    //endregion Property "libraryName"

    // region Type

    @Override
    public Type getType() { return TYPE; }
    /**
     * TYPE must be loaded from this exact class so that getType and the declared libraryName slot
     * line up.
     */
    public static final Type TYPE = Sys.loadType(BSoftwareManagerArgs.class);

    //endregion Type

    // region Constructor
    // Must have a public no args constructor!
    public BSoftwareManagerArgs()
    {
        // Needed by the framework for reflective creation and decoding; keep it public and without
        // arguments.
        super();
    }


    /**
     * The library name is stored as given; an empty string is the same as the default value.
     */
    public BSoftwareManagerArgs(String libraryName)
    {
        // Call super class constructor to initialize it properly first.
        super();
        // Set the initial Property value.
        this.setLibraryName(libraryName);
    }

    //endregion Constructor
}
