package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BNanoLinkInfoArg;

import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BLink;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Records a link's two ends by component nav ord and slot name, so the link can be rebuilt in this
 * station later.
 */
@NiagaraType

@NiagaraProperties
({

  @NiagaraProperty(name="sourceComponentNavOrd",type="BOrd",defaultValue="BOrd.NULL"),
  @NiagaraProperty(name="targetComponentNavOrd",type="BOrd",defaultValue="BOrd.NULL"),
  @NiagaraProperty(name="sourceSlotName",type="String",defaultValue="\"\""),
  @NiagaraProperty(name="targetSlotName",type="String",defaultValue="\"\"")

})
public class BNiagaraLinkInfo extends BStruct
{
/*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/

  //region Property "sourceComponentNavOrd"

  /**
   * Slot for the {@code sourceComponentNavOrd} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#getSourceComponentNavOrd
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#setSourceComponentNavOrd
   */
  public static final Property sourceComponentNavOrd = newProperty(0,BOrd.NULL,null);

  /**
   * Get the {@code sourceComponentNavOrd} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#sourceComponentNavOrd
   */
  public BOrd getSourceComponentNavOrd() { return (BOrd)get(sourceComponentNavOrd); }

  /**
   * Set the {@code sourceComponentNavOrd} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#sourceComponentNavOrd
   */
  public void setSourceComponentNavOrd(BOrd v) { set(sourceComponentNavOrd,v,null); }

  //endregion Property "sourceComponentNavOrd"

  //region Property "targetComponentNavOrd"

  /**
   * Slot for the {@code targetComponentNavOrd} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#getTargetComponentNavOrd
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#setTargetComponentNavOrd
   */
  public static final Property targetComponentNavOrd = newProperty(0,BOrd.NULL,null);

  /**
   * Get the {@code targetComponentNavOrd} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#targetComponentNavOrd
   */
  public BOrd getTargetComponentNavOrd() { return (BOrd)get(targetComponentNavOrd); }

  /**
   * Set the {@code targetComponentNavOrd} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#targetComponentNavOrd
   */
  public void setTargetComponentNavOrd(BOrd v) { set(targetComponentNavOrd,v,null); }

  //endregion Property "targetComponentNavOrd"

  //region Property "sourceSlotName"

  /**
   * Slot for the {@code sourceSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#getSourceSlotName
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#setSourceSlotName
   */
  public static final Property sourceSlotName = newProperty(0,"",null);

  /**
   * Get the {@code sourceSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#sourceSlotName
   */
  public String getSourceSlotName() { return getString(sourceSlotName); }

  /**
   * Set the {@code sourceSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#sourceSlotName
   */
  public void setSourceSlotName(String v) { setString(sourceSlotName,v,null); }

  //endregion Property "sourceSlotName"

  //region Property "targetSlotName"

  /**
   * Slot for the {@code targetSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#getTargetSlotName
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#setTargetSlotName
   */
  public static final Property targetSlotName = newProperty(0,"",null);

  /**
   * Get the {@code targetSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#targetSlotName
   */
  public String getTargetSlotName() { return getString(targetSlotName); }

  /**
   * Set the {@code targetSlotName} property.
   * @see com.prirara.nE2Link.BNiagaraLinkInfo#targetSlotName
   */
  public void setTargetSlotName(String v) { setString(targetSlotName,v,null); }

  //endregion Property "targetSlotName"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraLinkInfo.class);

  //endregion Type

/*+ ------------------------------------------------------------ END BAJA AUTO GENERATED CODE -------------------------------------------------------------- +*/


  public static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

  public BNiagaraLinkInfo()
  {

  }

  // Both link ends are cast to BNanoBaseComponent, so a link whose source or target is another
  // component type throws ClassCastException.
  public BNiagaraLinkInfo(BLink link)
  {
    this((BNanoBaseComponent)link.getSourceComponent(), link.getSourceSlotName(),
         (BNanoBaseComponent)link.getTargetComponent(), link.getTargetSlotName());
  }

  public BNiagaraLinkInfo(BNanoBaseComponent sourceComponent, String sourceSlotName,
                         BNanoBaseComponent targetComponent, String targetSlotName)
  {
    // A null component leaves its ord at BOrd.NULL. The slot names are stored as given, even when
    // null.
    if(sourceComponent != null)
    {
      this.setSourceComponentNavOrd(sourceComponent.getNavOrd());
    }
    if(targetComponent != null)
    {
      this.setTargetComponentNavOrd(targetComponent.getNavOrd());
    }
    this.setSourceSlotName(sourceSlotName);
    this.setTargetSlotName(targetSlotName);
  }

  // Resolves against the local station, so these lookups work only where Sys.getStation() is this
  // station.
  public BNanoBaseComponent getSourceComponent()
  {
    return resolveComponent(getSourceComponentNavOrd());
  }

  public BNanoBaseComponent getTargetComponent()
  {
    return resolveComponent(getTargetComponentNavOrd());
  }

  // A null ord, or one that no longer resolves, gives null.
  private static BNanoBaseComponent resolveComponent(BOrd navOrd)
  {
    if(navOrd.isNull()) { return null; }
    try
    {
      return (BNanoBaseComponent) navOrd.resolve(Sys.getStation()).get();
    }
    catch(UnresolvedException e)
    {
      return null;
    }
  }

  // Converts the stored ords and names into numeric ids. Every id must resolve, with -1 meaning
  // not found. Any missing component, index or slot returns null rather than a partial argument.
  public BNanoLinkInfoArg toBNanoLinkInfoArg()
  {
    BNanoBaseComponent sourceComponent = this.getSourceComponent();
    if(sourceComponent == null)
    {
      return null;
    }
    int sourceComponentId = sourceComponent.getGlobalIndex();
    if(sourceComponentId == -1)
    {
      return null;
    }
    int sourceSlotId = sourceComponent.getNanoSlotId(this.getSourceSlotName());
    if(sourceSlotId == -1)
    {
      return null;
    }

    BNanoBaseComponent targetComponent = this.getTargetComponent();
    if(targetComponent == null)
    {
      return null;
    }
    int targetComponentId = targetComponent.getGlobalIndex();
    if(targetComponentId == -1)
    {
      return null;
    }
    int targetSlotId = targetComponent.getNanoSlotId(this.getTargetSlotName());
    if(targetSlotId == -1)
    {
      return null;
    }

    return new BNanoLinkInfoArg(sourceComponentId, sourceSlotId, targetComponentId, targetSlotId);
  }

  // All four parts are checked before anything is created, so one failure logs a single message
  // and returns null with no link added.
  public BLink createLinkInNiagara()
  {
    boolean dataComplete = true;

    BNanoBaseComponent sourceComponent = this.getSourceComponent();
    if(sourceComponent == null) { dataComplete = false; }

    Property sourceSlot = sourceComponent != null ? sourceComponent.getProperty(this.getSourceSlotName()) : null;
    if(sourceSlot == null) { dataComplete = false; }

    BNanoBaseComponent targetComponent = this.getTargetComponent();
    if(targetComponent == null) { dataComplete = false; }

    Property targetSlot = targetComponent != null ? targetComponent.getProperty(this.getTargetSlotName()) : null;
    if(targetSlot == null) { dataComplete = false; }

    if(dataComplete)
    {
      // The link is added on the target component, which owns it.
      return targetComponent.addLink(sourceComponent, sourceSlot, targetSlot);
    }
    else
    {
      LOGGER.severe(String.format("Failed to create link from '%s/%s' to '%s/%s'",
              this.getSourceComponentNavOrd(), this.getSourceSlotName(),
              this.getTargetComponentNavOrd(), this.getTargetSlotName()));
    }

    return null;
  }
}
