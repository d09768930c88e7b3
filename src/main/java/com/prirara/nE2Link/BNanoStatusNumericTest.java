package com.prirara.nE2Link;

import com.tridium.fox.util.FoxRpcUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sync.ProxyBroker;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType

@NiagaraProperties
({

  @NiagaraProperty
  (
    name = "out",
    type = "BNanoStatusNumeric",
    defaultValue = "new BNanoStatusNumeric(20)",
    flags = 8,
    facets = 
    {
      @Facet(name="\"nano_attr_cap\"", value="\"{slot:<this>} {slot:<units>} {slot:#<priority>} [{slot:<status>}]\""),
      @Facet(name="BFacets.FIELD_EDITOR", value="BString.make(\"nE2Link:NanoStatusValueFE\")")
    }
  ),

  @NiagaraProperty
  (
    name = "in10",
    type = "BNanoStatusNumeric",
    defaultValue = "new BNanoStatusNumeric(10)",
    flags = 8,
    facets = 
    {
      @Facet(name="\"nano_attr_cap\"", value="\"{slot:<this>} {slot:<units>} {slot:#<priority>} [{slot:<status>}]\""),
      @Facet(name="BFacets.FIELD_EDITOR", value="BString.make(\"nE2Link:NanoStatusValueFE\")")
    }
  ),

  @NiagaraProperty
  (
    name = "in16",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(20)",
    flags = 8,
     facets = 
    {
      @Facet
      (
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"celsius\")"
      )
    }
  ),

  @NiagaraProperty
  (
    name = "passInToOut",
    type = "BStatusBoolean",
    defaultValue = "new BStatusBoolean(false)",
    facets = 
    {
      @Facet(name="BFacets.TRUE_TEXT", value="\"enabled\""),
      @Facet(name="BFacets.FALSE_TEXT", value="\"disabled\"")
    }
  ),

   @NiagaraProperty
  (
    name = "slotUpdateType",
    type = "boolean",
    defaultValue = "false",
    facets = 
    {
      @Facet(name="BFacets.TRUE_TEXT", value="\"priraRa xpe\""),
      @Facet(name="BFacets.FALSE_TEXT", value="\"standard\"")
    }
  ),

  @NiagaraProperty
  (
    name = "priority",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(16)",
    flags = 8,
    facets = 
    {
      @Facet
      (
        name = "BFacets.UNITS",
        value = "BUnit.getUnit(\"celsius\")"
      ),
      @Facet( "BFacets.makeNumeric(0)" )
    }
  ),

  @NiagaraProperty
  (
    name=  "units",
    type = "BStatusEnum",
    defaultValue = "new BStatusEnum(BDynamicEnum.make(48, BEnumRange.make(new int[]{47,48,49,62},"
                                   +" new String[]{\"Watt\",\"KiloWatt\",\"MegaWatt\", "
                                   +"SlotPath.escape(\"\u00b0C\")})))"
  ),

  @NiagaraProperty
  (
    name=  "status",
    type = "BStatusEnum",
    defaultValue = "new BStatusEnum(BDynamicEnum.make(1, BEnumRange.make(new int[]{0,1,2, 3}, "
                                                 +"new String[]{\"OK\",\"Unlicensed\", \"Fault\",\"Disabled\"})))"
  ),

  @NiagaraProperty
  (
    name = "triggerPropertyCache",
    type = "BTriggerPropertyCache",
    defaultValue = "new BTriggerPropertyCache()"
  )

})

public class BNanoStatusNumericTest extends BComponent 
{
/*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/

  //region Property "out"

  /**
   * Slot for the {@code out} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getOut
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setOut
   */
  public static final Property out = newProperty(8, new BNanoStatusNumeric(20),BFacets.make(BFacets.make("nano_attr_cap","{slot:<this>} {slot:<units>} {slot:#<priority>} [{slot:<status>}]"), BFacets.make("fieldEditor", BString.make("nE2Link:NanoStatusValueFE"))));

  /**
   * Get the {@code out} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#out
   */
  public BNanoStatusNumeric getOut() { return (BNanoStatusNumeric)get(out); }

  /**
   * Set the {@code out} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#out
   */
  public void setOut(BNanoStatusNumeric v) { set(out,v,null); }

  //endregion Property "out"

  //region Property "in10"

  /**
   * Slot for the {@code in10} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getIn10
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setIn10
   */
  public static final Property in10 = newProperty(8, new BNanoStatusNumeric(10),BFacets.make(BFacets.make("nano_attr_cap","{slot:<this>} {slot:<units>} {slot:#<priority>} [{slot:<status>}]"), BFacets.make("fieldEditor", BString.make("nE2Link:NanoStatusValueFE"))));

  /**
   * Get the {@code in10} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#in10
   */
  public BNanoStatusNumeric getIn10() { return (BNanoStatusNumeric)get(in10); }

  /**
   * Set the {@code in10} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#in10
   */
  public void setIn10(BNanoStatusNumeric v) { set(in10,v,null); }

  //endregion Property "in10"

  //region Property "in16"

  /**
   * Slot for the {@code in16} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getIn16
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setIn16
   */
  public static final Property in16 = newProperty(8, new BStatusNumeric(20),BFacets.make("units",BUnit.getUnit("celsius")));

  /**
   * Get the {@code in16} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#in16
   */
  public BStatusNumeric getIn16() { return (BStatusNumeric)get(in16); }

  /**
   * Set the {@code in16} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#in16
   */
  public void setIn16(BStatusNumeric v) { set(in16,v,null); }

  //endregion Property "in16"

  //region Property "passInToOut"

  /**
   * Slot for the {@code passInToOut} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getPassInToOut
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setPassInToOut
   */
  public static final Property passInToOut = newProperty(0, new BStatusBoolean(false),BFacets.make(BFacets.make("trueText","enabled"), BFacets.make("falseText","disabled")));

  /**
   * Get the {@code passInToOut} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#passInToOut
   */
  public BStatusBoolean getPassInToOut() { return (BStatusBoolean)get(passInToOut); }

  /**
   * Set the {@code passInToOut} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#passInToOut
   */
  public void setPassInToOut(BStatusBoolean v) { set(passInToOut,v,null); }

  //endregion Property "passInToOut"

  //region Property "slotUpdateType"

  /**
   * Slot for the {@code slotUpdateType} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getSlotUpdateType
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setSlotUpdateType
   */
  public static final Property slotUpdateType = newProperty(0, false,BFacets.make(BFacets.make("trueText","priraRa xpe"), BFacets.make("falseText","standard")));

  /**
   * Get the {@code slotUpdateType} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#slotUpdateType
   */
  public boolean getSlotUpdateType() { return getBoolean(slotUpdateType); }

  /**
   * Set the {@code slotUpdateType} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#slotUpdateType
   */
  public void setSlotUpdateType(boolean v) { setBoolean(slotUpdateType,v,null); }

  //endregion Property "slotUpdateType"

  //region Property "priority"

  /**
   * Slot for the {@code priority} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getPriority
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setPriority
   */
  public static final Property priority = newProperty(8, new BStatusNumeric(16),BFacets.make(BFacets.make("units",BUnit.getUnit("celsius")), BFacets.makeNumeric(0)));

  /**
   * Get the {@code priority} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#priority
   */
  public BStatusNumeric getPriority() { return (BStatusNumeric)get(priority); }

  /**
   * Set the {@code priority} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#priority
   */
  public void setPriority(BStatusNumeric v) { set(priority,v,null); }

  //endregion Property "priority"

  //region Property "units"

  /**
   * Slot for the {@code units} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getUnits
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setUnits
   */
  public static final Property units = newProperty(0, new BStatusEnum(BDynamicEnum.make(48, BEnumRange.make(new int[]{47,48,49,62}, new String[]{"Watt","KiloWatt","MegaWatt", SlotPath.escape("\u00b0C")}))),null);

  /**
   * Get the {@code units} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#units
   */
  public BStatusEnum getUnits() { return (BStatusEnum)get(units); }

  /**
   * Set the {@code units} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#units
   */
  public void setUnits(BStatusEnum v) { set(units,v,null); }

  //endregion Property "units"

  //region Property "status"

  /**
   * Slot for the {@code status} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getStatus
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setStatus
   */
  public static final Property status = newProperty(0, new BStatusEnum(BDynamicEnum.make(1, BEnumRange.make(new int[]{0,1,2, 3}, new String[]{"OK","Unlicensed", "Fault","Disabled"}))),null);

  /**
   * Get the {@code status} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#status
   */
  public BStatusEnum getStatus() { return (BStatusEnum)get(status); }

  /**
   * Set the {@code status} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#status
   */
  public void setStatus(BStatusEnum v) { set(status,v,null); }

  //endregion Property "status"

  //region Property "triggerPropertyCache"

  /**
   * Slot for the {@code triggerPropertyCache} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#getTriggerPropertyCache
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#setTriggerPropertyCache
   */
  public static final Property triggerPropertyCache = newProperty(0, new BTriggerPropertyCache(),null);

  /**
   * Get the {@code triggerPropertyCache} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#triggerPropertyCache
   */
  public BTriggerPropertyCache getTriggerPropertyCache() { return (BTriggerPropertyCache)get(triggerPropertyCache); }

  /**
   * Set the {@code triggerPropertyCache} property.
   * @see com.prirara.nE2Link.BNanoStatusNumericTest#triggerPropertyCache
   */
  public void setTriggerPropertyCache(BTriggerPropertyCache v) { set(triggerPropertyCache,v,null); }

  //endregion Property "triggerPropertyCache"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoStatusNumericTest.class);

  //endregion Type


  private Map<Property,ArrayList<Property>> propertyCache = new HashMap<Property,ArrayList<Property>>();

  // Output takes in10's value and status unless in10's status equals BStatus.nullStatus; only then
  // is in16 copied. For example, if in10 is null and in16 is 20 OK, out becomes 20 OK.
  private BNanoStatusNumeric makeOutFromIn()
  {
    BNanoStatusNumeric out;
    if(!getIn10().getStatus().equals(BStatus.nullStatus))
    {
      out = new BNanoStatusNumeric(getIn10().getValue(),getIn10().getStatus());
    }
    else
    {
      out = new BNanoStatusNumeric(getIn16().getValue(),getIn16().getStatus());
    }
    return out;
  }

  // Reacts only while the component is running. Outside that, input changes neither recompute out
  // nor push dependent slots.
  @Override
  public void changed(Property property,Context context)
  {
    if(isRunning())
    {
      // setOut fires changed for out. Skipping out here keeps that call from recomputing out and
      // pushing dependents again.
      if(!property.equals(out))
      {
        // A change to either input recomputes out, but only while passInToOut is true. While it is
        // false, out keeps its last value.
        if((property.equals(in16) || property.equals(in10)) && getPassInToOut().getBoolean())
        {
         setOut(makeOutFromIn());
        }
        // Turning passInToOut on copies the current input at once, without waiting for the next
        // input change. Turning it off leaves out as it is.
        if(property.equals(passInToOut) && getPassInToOut().getBoolean())
        {
         setOut(makeOutFromIn());
        }

        // Push the values of dependent slots to proxy subscribers
        String[] dependentProperties = this.getDependentProperties(property.getName());
        // Runs once per dependent registered for the changed slot, in the order they were
        // registered. Nothing happens when none are registered.
        for(String dependentProperty : dependentProperties)
        {
          Property propertyToUpdate = this.getProperty(dependentProperty);
          // Dependent names that no longer resolve to a slot are skipped. Nothing is pushed unless
          // slotUpdateType is true.
          if(propertyToUpdate != null && this.getSlotUpdateType())
          {
            Subscriber[] subscribers = this.getSubscribers();
            for(Subscriber subscriber : subscribers)
            {
              System.out.println("Subscriber of BNanoStatusNumericTest: " + subscriber);
              // Only subscribers that are ProxyBroker instances get the built event. Other
              // subscribers are passed over.
              if(ProxyBroker.class.isAssignableFrom(subscriber.getClass()))
              {
                System.out.println("Subscriber Class: " + subscriber.getClass().getSimpleName());
                // The event carries the dependent slot's current value, not the value of the slot
                // that changed.
                BComponentEvent event = new BComponentEvent(0,this,propertyToUpdate,this.get(propertyToUpdate));
                subscriber.event(event);
              }
            }
          }
        }
      }
    }
  }

  // On a proxy space the call is forwarded over Fox and its result is returned. Any exception
  // during the call yields false. On the station side it registers dp as a dependent of tp. It
  // returns false when either name is not a slot of this component.
  @NiagaraRpc
  (
    transports = @Transport(type = TransportType.fox),
    permissions = "unrestricted"
  )
  public Boolean addTriggerProperty(String triggerProperty, String dependentProperty, Context cx)
  {
    BComponentSpace space = this.getComponentSpace();
    if(space != null && space.isProxyComponentSpace())
    {
      try
      {
        return (Boolean)FoxRpcUtil.doRpc(this,"addTriggerProperty",new Object[]{triggerProperty,dependentProperty}).get();
      }
      catch(Exception e)
      {
        return false;
      }
    }
    else
    {
      Property tp = getProperty(triggerProperty);
      Property dp = getProperty(dependentProperty);
      if(tp != null && dp != null)
      {
        // The first dependent registered for a trigger creates that trigger's list.
        if(!propertyCache.containsKey(tp))
        {

          ArrayList<Property> dependentProps = new ArrayList<Property>();
          dependentProps.add(dp);
          propertyCache.put(tp,dependentProps);
        }
        else
        {
          ArrayList<Property> dependentProps = propertyCache.get(tp);
          // Registering the same pair twice leaves a single entry and still returns true.
          if(!dependentProps.contains(dp))
          {
            dependentProps.add(dp);
          }
        }
        return true;
      }
      else
      {
        return false;
      }
    }
  }
  // Returns the names of the dependents registered for the trigger, in registration order. A null
  // name, an unknown name or a trigger with nothing registered gives an empty array, because the
  // map lookup then returns null.
  public String[] getDependentProperties(String triggerProperty)
  {
    Property trigger = (triggerProperty != null) ? getProperty(triggerProperty) : null;
    ArrayList<Property> dependentProps = propertyCache.get(trigger);
    if(dependentProps == null)
    {
      return new String[0];
    }
    String[] names = new String[dependentProps.size()];
    for(int i = 0; i < names.length; i++)
    {
      names[i] = dependentProps.get(i).getName();
    }
    return names;
  }
}
