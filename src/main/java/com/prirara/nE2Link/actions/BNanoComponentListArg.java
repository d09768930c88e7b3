package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An object encapsulating a list of components as an ord list (so that this class can be passed as an Action argument).
 */
@NiagaraType
@NiagaraProperty(
	name = "componentList",
	type = "BOrdList",
	defaultValue = "BOrdList.NULL"
)
public class BNanoComponentListArg extends BNanoContextArg 
								   
{

	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "componentList"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>componentList</code> property.
	 * @see #getComponentList
	 * @see #setComponentList
	 */
	public static final Property componentList = newProperty(0, BOrdList.NULL, null);

	/**
	 * Get the <code>componentList</code> property.
	 * @see #componentList
	 */
	public BOrdList getComponentList() { return (BOrdList)get(componentList); }

	/**
	 * Set the <code>componentList</code> property.
	 * @see #componentList
	 */
	public void setComponentList(BOrdList v) { set(componentList, v, null); }

	//////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////
	
	public Type getType() { return TYPE; }
	/**
	 * Loaded after the componentList slot so the type includes it.
	 */
	public static final Type TYPE = Sys.loadType(BNanoComponentListArg.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public BNanoComponentListArg()
	{
	}
	
	/**
	 * Guards the read-modify-write of componentList so two concurrent adds or removes cannot lose
	 * each other's change.
	 */
	private Object componentListLock = new Object();
	
	/**
	 * Appends the handle ord without checking for duplicates, so the same component may appear
	 * twice.
	 */
	public BOrdList addComponent(BNanoBaseComponent component)
	{
		synchronized(componentListLock)
		{
			this.setComponentList(BOrdList.add(getComponentList(),component.getHandleOrd()));
			return this.getComponentList();
		}
	}
	
	/**
	 * Removes only the first matching entry; a component that is not in the list leaves it
	 * unchanged.
	 */
	public BOrdList removeComponent(BNanoBaseComponent component)
	{
		synchronized(componentListLock)
		{
			BOrdList components = this.getComponentList();
			for (int i = 0; i < components.size(); i++)
			{
				if(components.get(i).equals(component.getHandleOrd()))
				{
					this.setComponentList(BOrdList.remove( components,i ));
					break;
				}	
			}
			return this.getComponentList();
		}
	}
	
	/**
	 * Not done under componentListLock, so it can race with a concurrent add or remove.
	 */
	public void clear()
	{
		this.setComponentList(BOrdList.NULL);
	}
	
	public int size()
	{
		return(this.getComponentList().size());
	}
	
	/**
	 * Resolves against the station; an index out of range, or an ord that does not resolve,
	 * throws.
	 */
	public BNanoBaseComponent getComponent(int index)
	{
		BOrd ord = getComponentList().get(index);
		return (BNanoBaseComponent) ord.resolve(Sys.getStation()).get();
	}
	
	/**
	 * The ord resolves relative to the given base component.
	 */
	public BNanoBaseComponent getComponent(BComponent base,int index)
	{
		BOrd ord = getComponentList().get(index);
		return (BNanoBaseComponent) ord.resolve(base).get();
	}
		
}
