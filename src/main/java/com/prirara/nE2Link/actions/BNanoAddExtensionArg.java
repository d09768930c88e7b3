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
 * An object passed when an extension is added to a nano component. It holds the ords of the extension's parent and of the extension.
 */

@NiagaraType
@NiagaraProperties(
{
	// Both ends are held as ords so the argument can be serialized and resolved in the station
	// later.
	@NiagaraProperty(
		name = "extensionParentOrd",
		type = "BOrd",
		defaultValue = "BOrd.NULL"
	),
	@NiagaraProperty(
		name = "extensionOrd",
		type = "BOrd",
		defaultValue = "BOrd.NULL"
	)
})
public class BNanoAddExtensionArg extends BNanoContextArg
{



	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "extensionParentOrd"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>extensionParentOrd</code> property.
	 * @see #getExtensionParentOrd
	 * @see #setExtensionParentOrd
	 */
	public static final Property extensionParentOrd = newProperty(0, BOrd.NULL, null);

	/**
	 * Get the <code>extensionParentOrd</code> property.
	 * @see #extensionParentOrd
	 */
	public BOrd getExtensionParentOrd() { return (BOrd)get(extensionParentOrd); }

	/**
	 * Set the <code>extensionParentOrd</code> property.
	 * @see #extensionParentOrd
	 */
	public void setExtensionParentOrd(BOrd v) { set(extensionParentOrd, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "extensionOrd"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>extensionOrd</code> property.
	 * @see #getExtensionOrd
	 * @see #setExtensionOrd
	 */
	public static final Property extensionOrd = newProperty(0, BOrd.NULL, null);

	/**
	 * Get the <code>extensionOrd</code> property.
	 * @see #extensionOrd
	 */
	public BOrd getExtensionOrd() { return (BOrd)get(extensionOrd); }

	/**
	 * Set the <code>extensionOrd</code> property.
	 * @see #extensionOrd
	 */
	public void setExtensionOrd(BOrd v) { set(extensionOrd, v, null); }

	//////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNanoAddExtensionArg.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	
	private BNanoBaseComponent _extensionParent;
	
	// Cached results of resolving the ords; once filled they are never refreshed.
	private BNanoExtension _extension;

	// Public no-argument constructor needed so the framework can create and decode the type.
	public BNanoAddExtensionArg()
	{
	}
	
	// A null parent or extension leaves the matching ord at BOrd.NULL, and its getter later
	// returns null.
	public BNanoAddExtensionArg(BNanoBaseComponent nanoComponent, BNanoExtension extension)
	{
		if (nanoComponent != null)
		{
			this.setExtensionParentOrd(nanoComponent.getHandleOrd());
		}
		if (extension != null)
		{
			this.setExtensionOrd(extension.getHandleOrd());
		}
	}
	
    /**
     * Convenience method to create an arg object with callContext (within Action Context).
     * @param nanoComponent Parent object 
     * @param extension Extension that was added
     * @param callContext   Call Context to pass with action.
     */
    public BNanoAddExtensionArg(BNanoBaseComponent nanoComponent, BNanoExtension extension, Context callContext)
    {
    	// Sets the ords first, then the context; a null context keeps the default facets.
    	this(nanoComponent,extension);
        if (callContext != null)
            setCallContext(callContext.getFacets());
    }
	
	// Returns null for a null ord; otherwise resolves once against the station and caches the
	// result.
	public BNanoBaseComponent getExtensionParent()
	{
		if (this.getExtensionParentOrd().equals(BOrd.NULL))
		{
			return null;
		}
		else
		{
			if (_extensionParent != null)
			{
				return _extensionParent;
			}
			else 
			{
				// Throws if the ord no longer resolves or points at a component of another type.
				_extensionParent = (BNanoBaseComponent)this.getExtensionParentOrd().get(Sys.getStation());
				return _extensionParent;
			}
		}
	}

	// Same lazy lookup and caching rule as getExtensionParent, applied to the extension ord.
	public BNanoExtension getExtension()
	{
		if (this.getExtensionOrd().equals(BOrd.NULL))
		{
			return null;
		}
		else
		{
			if (_extension != null)
			{
				return _extension;
			}
			else  
			{
				// Needs a running station; a stale handle fails here instead of giving null.
				_extension = (BNanoExtension)this.getExtensionOrd().get(Sys.getStation());
				return _extension;
			}
		}
	}
	
}
