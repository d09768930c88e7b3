package com.prirara.nE2Link;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BLink;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Same endpoints as BNiagaraLinkInfo, but each component is stored by its global index and
 * resolved through a controller's component cache, not by ord.
 */
@NiagaraType

@NiagaraProperties
({

  // -1 means no component was given; such an id is looked up in the cache like any other.
  @NiagaraProperty(name="sourceComponentId",type="int",defaultValue="-1"),
  @NiagaraProperty(name="targetComponentId",type="int",defaultValue="-1"),
  @NiagaraProperty(name="sourceSlotName",type="String",defaultValue="\"\""),
  @NiagaraProperty(name="targetSlotName",type="String",defaultValue="\"\"")

})
public class BNiagaraMoveLinkInfo extends BStruct
{
/*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/

  //region Property "sourceComponentId"

  /**
   * Slot for the {@code sourceComponentId} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#getSourceComponentId
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#setSourceComponentId
   */
  public static final Property sourceComponentId = newProperty(0,-1,null);

  /**
   * Get the {@code sourceComponentId} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#sourceComponentId
   */
  public int getSourceComponentId() { return getInt(sourceComponentId); }

  /**
   * Set the {@code sourceComponentId} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#sourceComponentId
   */
  public void setSourceComponentId(int v) { setInt(sourceComponentId,v,null); }

  //endregion Property "sourceComponentId"

  //region Property "targetComponentId"

  /**
   * Slot for the {@code targetComponentId} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#getTargetComponentId
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#setTargetComponentId
   */
  public static final Property targetComponentId = newProperty(0,-1,null);

  /**
   * Get the {@code targetComponentId} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#targetComponentId
   */
  public int getTargetComponentId() { return getInt(targetComponentId); }

  /**
   * Set the {@code targetComponentId} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#targetComponentId
   */
  public void setTargetComponentId(int v) { setInt(targetComponentId,v,null); }

  //endregion Property "targetComponentId"

  //region Property "sourceSlotName"

  /**
   * Slot for the {@code sourceSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#getSourceSlotName
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#setSourceSlotName
   */
  public static final Property sourceSlotName = newProperty(0,"",null);

  /**
   * Get the {@code sourceSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#sourceSlotName
   */
  public String getSourceSlotName() { return getString(sourceSlotName); }

  /**
   * Set the {@code sourceSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#sourceSlotName
   */
  public void setSourceSlotName(String v) { setString(sourceSlotName,v,null); }

  //endregion Property "sourceSlotName"

  //region Property "targetSlotName"

  /**
   * Slot for the {@code targetSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#getTargetSlotName
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#setTargetSlotName
   */
  public static final Property targetSlotName = newProperty(0,"",null);

  /**
   * Get the {@code targetSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#targetSlotName
   */
  public String getTargetSlotName() { return getString(targetSlotName); }

  /**
   * Set the {@code targetSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraMoveLinkInfo#targetSlotName
   */
  public void setTargetSlotName(String v) { setString(targetSlotName,v,null); }

  //endregion Property "targetSlotName"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraMoveLinkInfo.class);

  //endregion Type

/*+ ------------------------------------------------------------ END BAJA AUTO GENERATED CODE -------------------------------------------------------------- +*/


  public static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
  // Plain fields, not properties, that keep the components found on first lookup.
  private BNanoBaseComponent sourceComponent;
  private BNanoBaseComponent targetComponent;

  public BNiagaraMoveLinkInfo()
  {

  }

  public BNiagaraMoveLinkInfo(BLink link)
  {
    this((BNanoBaseComponent)link.getSourceComponent(), link.getSourceSlotName(),
         (BNanoBaseComponent)link.getTargetComponent(), link.getTargetSlotName());
  }

  public BNiagaraMoveLinkInfo(BNanoBaseComponent sourceComponent, String sourceSlotName,
                              BNanoBaseComponent targetComponent, String targetSlotName)
  {
    // A null component keeps the id at -1.
    if(sourceComponent != null)
    {
      this.setSourceComponentId(sourceComponent.getGlobalIndex());
    }
    if(targetComponent != null)
    {
      this.setTargetComponentId(targetComponent.getGlobalIndex());
    }

    // A null slot name keeps the default empty string, so the stored names are never null.
    if(sourceSlotName != null)
    {
      this.setSourceSlotName(sourceSlotName);
    }
    if(targetSlotName != null)
    {
      this.setTargetSlotName(targetSlotName);
    }
  }

  // After the first lookup that finds a component, the cached one is returned and the controller
  // argument is ignored. A null result is not cached, so the cache is asked again on the next
  // call.
  public BNanoBaseComponent getSourceComponent(BNe2DeviceExt controller)
  {
    return this.sourceComponent != null ? this.sourceComponent : (this.sourceComponent =  controller.getComponentCache().get(this.getSourceComponentId()));
  }

  // Same caching rule as getSourceComponent, for the target end.
  public BNanoBaseComponent getTargetComponent(BNe2DeviceExt controller)
  {
    return this.targetComponent != null ? this.targetComponent : (this.targetComponent =  controller.getComponentCache().get(this.getTargetComponentId()));
  }

  // Resolves through the given controller's cache. If a component or slot is missing, logs the ids
  // and names and returns null; otherwise it adds the link on the target.
  public BLink createLinkInNiagara(BNe2DeviceExt controller)
  {
    boolean dataComplete = true;

    BNanoBaseComponent sourceComponent = this.getSourceComponent(controller);
    if(sourceComponent == null) { dataComplete = false; }

    Property sourceSlot = sourceComponent != null ? sourceComponent.getProperty(this.getSourceSlotName()) : null;
    if(sourceSlot == null) { dataComplete = false; }

    BNanoBaseComponent targetComponent = this.getTargetComponent(controller);
    if(targetComponent == null) { dataComplete = false; }

    Property targetSlot = targetComponent != null ? targetComponent.getProperty(this.getTargetSlotName()) : null;
    if(targetSlot == null) { dataComplete = false; }

    if(dataComplete)
    {
      return targetComponent.addLink(sourceComponent, sourceSlot, targetSlot);
    }
    else
    {
      LOGGER.severe(String.format("Failed to create link from component Id '%s', slot '%s' to componentId '%s', slot '%s'",
              this.getSourceComponentId(), this.getSourceSlotName(),
              this.getTargetComponentId(), this.getTargetSlotName()));
    }

    return null;
  }
}
