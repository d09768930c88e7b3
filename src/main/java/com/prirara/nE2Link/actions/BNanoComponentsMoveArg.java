package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Arg Obj to handle moving component between containers
 * 
 */
@NiagaraType
@NiagaraProperties(
{
	// -1 is the default target id, meaning no target parent has been set.
	@NiagaraProperty(
		name = "targetParentId",
		type = "int",
		defaultValue = "-1"
	),
	@NiagaraProperty(
		name = "componentsList",
		type = "BOrdList",
		defaultValue = "BOrdList.NULL"
	)
})
public class BNanoComponentsMoveArg
	extends BNanoContextArg
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "targetParentId"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>targetParentId</code> property.
	 * 
	 * @see #getTargetParentId
	 * @see #setTargetParentId
	 * 
	 */
	public static final Property	targetParentId	= newProperty(0, -1, null);

	/**
	 * Get the <code>targetParentId</code> property.
	 * 
	 * @see #targetParentId
	 */
	public int getTargetParentId() { return getInt(targetParentId); }

	/**
	 * Set the <code>targetParentId</code> property.
	 * 
	 * @see #targetParentId
	 */
	public void setTargetParentId(int v) { setInt(targetParentId, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "componentsList"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>componentsList</code> property.
	 * 
	 * @see #getComponentsList
	 * @see #setComponentsList
	 * 
	 */
	public static final Property	componentsList	= newProperty(0, BOrdList.NULL, null);

	/**
	 * Get the <code>componentsList</code> property.
	 * 
	 * @see #componentsList
	 */
	public BOrdList getComponentsList() { return (BOrdList) get(componentsList); }

	/**
	 * Set the <code>componentsList</code> property.
	 * 
	 * @see #componentsList
	 */
	public void setComponentsList(BOrdList v) { set(componentsList, v, null); }

	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////

	public Type getType()
	{
		return TYPE;
	}

	// Loaded after the property slots so the type includes them.
	public static final Type	TYPE	= Sys.loadType(BNanoComponentsMoveArg.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public BNanoComponentsMoveArg()
	{
	}

	// The component list starts empty and is filled with addComponent.
	public BNanoComponentsMoveArg(int targetParentId)
	{
		setTargetParentId(targetParentId);
	}
	
	// Not synchronized and does not check for duplicates; each call replaces the list with a
	// longer copy.
	public BOrdList addComponent(BOrd componentOrd)
	{
		this.setComponentsList(BOrdList.add(getComponentsList(),componentOrd));
		return this.getComponentsList();
	}
	
	// Resolves every ord relative to contextObj and keeps list order; one ord that fails to
	// resolve makes the whole call throw.
	public List<BNanoBaseComponent> getComponents(BObject contextObj)
	{
		List<BNanoBaseComponent> comps = new ArrayList<BNanoBaseComponent>();
		getComponentsList().forEach(compOrd -> 
		{
			comps.add((BNanoBaseComponent)compOrd.resolve(contextObj).get());
		});
		return comps;
	}
	
	// Ids come in list order, e.g. ords for components with indexes 4 and 7 give [4, 7].
	public int[] getComponentsListIds(BObject contextObj)
	{
		List<BNanoBaseComponent> comps = getComponents(contextObj);
		return comps.stream().mapToInt(BNanoBaseComponent::getGlobalIndex).toArray();
	}

}
