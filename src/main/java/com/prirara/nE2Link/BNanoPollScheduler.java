/*
 * Schedules polling for a nE2Link device extension and keeps its fast, normal and slow rates at or
 * above per-host minimums. Six facets properties hold those minimums: three for a Workstation host
 * and three for any other host model. The host model is read from the parent BNe2DeviceExt.
 * started() raises any rate below the matching minimum, and getSlotFacets() hands the same facets
 * to the rate slots. Polling itself is delegated to the poll() method of each pollable it is
 * given.
 */
package com.prirara.nE2Link;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({@NiagaraProperty(name="facetsFastEmbedded", type="BFacets", defaultValue="BFacets.make(BFacets.MIN, BRelTime.make(5000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)", flags=4), @NiagaraProperty(name="facetsNormalEmbedded", type="BFacets", defaultValue="BFacets.make(BFacets.MIN, BRelTime.make(10000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)", flags=4), @NiagaraProperty(name="facetsSlowEmbedded", type="BFacets", defaultValue="BFacets.make(BFacets.MIN, BRelTime.make(30000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)", flags=4), @NiagaraProperty(name="facetsFastPc", type="BFacets", defaultValue="BFacets.make(BFacets.MIN, BRelTime.make(1000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)", flags=4), @NiagaraProperty(name="facetsNormalPc", type="BFacets", defaultValue="BFacets.make(BFacets.MIN, BRelTime.make(3000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)", flags=4), @NiagaraProperty(name="facetsSlowPc", type="BFacets", defaultValue="BFacets.make(BFacets.MIN, BRelTime.make(20000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)", flags=4)})
public class BNanoPollScheduler
  extends BPollScheduler
{
  // The three Embedded properties give minimums of 5 s, 10 s and 30 s for the fast, normal and
  // slow rates on any host model other than Workstation.
  public static final Property facetsFastEmbedded = newProperty(4, BFacets.make("min", BRelTime.make(5000L), "showMilliseconds", BBoolean.TRUE), null);
  
  public BFacets getFacetsFastEmbedded()
  {
    return (BFacets)get(facetsFastEmbedded);
  }
  
  public void setFacetsFastEmbedded(BFacets v)
  {
    set(facetsFastEmbedded, v, null);
  }
  
  public static final Property facetsNormalEmbedded = newProperty(4, BFacets.make("min", BRelTime.make(10000L), "showMilliseconds", BBoolean.TRUE), null);
  
  public BFacets getFacetsNormalEmbedded()
  {
    return (BFacets)get(facetsNormalEmbedded);
  }
  
  public void setFacetsNormalEmbedded(BFacets v)
  {
    set(facetsNormalEmbedded, v, null);
  }
  
  public static final Property facetsSlowEmbedded = newProperty(4, BFacets.make("min", BRelTime.make(30000L), "showMilliseconds", BBoolean.TRUE), null);
  
  public BFacets getFacetsSlowEmbedded()
  {
    return (BFacets)get(facetsSlowEmbedded);
  }
  
  public void setFacetsSlowEmbedded(BFacets v)
  {
    set(facetsSlowEmbedded, v, null);
  }
  
  // The three Pc properties give minimums of 1 s, 3 s and 20 s for a Workstation host.
  public static final Property facetsFastPc = newProperty(4, BFacets.make("min", BRelTime.make(1000L), "showMilliseconds", BBoolean.TRUE), null);
  
  public BFacets getFacetsFastPc()
  {
    return (BFacets)get(facetsFastPc);
  }
  
  public void setFacetsFastPc(BFacets v)
  {
    set(facetsFastPc, v, null);
  }
  
  public static final Property facetsNormalPc = newProperty(4, BFacets.make("min", BRelTime.make(3000L), "showMilliseconds", BBoolean.TRUE), null);
  
  public BFacets getFacetsNormalPc()
  {
    return (BFacets)get(facetsNormalPc);
  }
  
  public void setFacetsNormalPc(BFacets v)
  {
    set(facetsNormalPc, v, null);
  }
  
  public static final Property facetsSlowPc = newProperty(4, BFacets.make("min", BRelTime.make(20000L), "showMilliseconds", BBoolean.TRUE), null);
  
  public BFacets getFacetsSlowPc()
  {
    return (BFacets)get(facetsSlowPc);
  }
  
  public void setFacetsSlowPc(BFacets v)
  {
    set(facetsSlowPc, v, null);
  }
  
  public Type getType()
  {
    return TYPE;
  }
  
  public static final Type TYPE = Sys.loadType(BNanoPollScheduler.class);
  
  // Expects its direct parent to be a BNe2DeviceExt, since it casts getParent() and reads the host
  // model without a null check. The comparison is strict, so a rate equal to its minimum is kept.
  // Example: on a Workstation host, a fast rate of 500 ms is below the 1000 ms default minimum and
  // becomes 1000 ms. On an embedded host, a normal rate of 12 s stays as it is because it exceeds
  // 10 s.
  public void started()
  {
    super.started();
    
    // Raise any poll rate below the minimum allowed for the host model
    BNe2DeviceExt ne2DeviceExt = (BNe2DeviceExt)getParent();
    // The host match is exact and case-sensitive, and any other host model selects the embedded
    // minimums.
    if (ne2DeviceExt.getHostModel().equals("Workstation"))
    {
      if (getFastRate().compareTo((BRelTime)getFacetsFastPc().getFacet("min")) < 0) {
        setFastRate((BRelTime)getFacetsFastPc().getFacet("min"));
      }
      if (getNormalRate().compareTo((BRelTime)getFacetsNormalPc().getFacet("min")) < 0) {
        setNormalRate((BRelTime)getFacetsNormalPc().getFacet("min"));
      }
      if (getSlowRate().compareTo((BRelTime)getFacetsSlowPc().getFacet("min")) < 0) {
        setSlowRate((BRelTime)getFacetsSlowPc().getFacet("min"));
      }
    }
    else
    {
      if (getFastRate().compareTo((BRelTime)getFacetsFastEmbedded().getFacet("min")) < 0) {
        setFastRate((BRelTime)getFacetsFastEmbedded().getFacet("min"));
      }
      if (getNormalRate().compareTo((BRelTime)getFacetsNormalEmbedded().getFacet("min")) < 0) {
        setNormalRate((BRelTime)getFacetsNormalEmbedded().getFacet("min"));
      }
      if (getSlowRate().compareTo((BRelTime)getFacetsSlowEmbedded().getFacet("min")) < 0) {
        setSlowRate((BRelTime)getFacetsSlowEmbedded().getFacet("min"));
      }
    }
  }
  
  // Supplies the facets, including the min bound and millisecond display, for the three rate
  // slots, using the same host-model choice as started(). With a null parent, or for any other
  // slot, the base class facets are used.
  public BFacets getSlotFacets(Slot slot)
  {
    BNe2DeviceExt ne2DeviceExt = (BNe2DeviceExt)getParent();
    if (null != ne2DeviceExt)
    {
      String HostModel = ne2DeviceExt.getHostModel();
      if (slot.equals(fastRate)) {
        return HostModel.equals("Workstation") ? getFacetsFastPc() : getFacetsFastEmbedded();
      }
      if (slot.equals(normalRate)) {
        return HostModel.equals("Workstation") ? getFacetsNormalPc() : getFacetsNormalEmbedded();
      }
      if (slot.equals(slowRate)) {
        return HostModel.equals("Workstation") ? getFacetsSlowPc() : getFacetsSlowEmbedded();
      }
    }
    return super.getSlotFacets(slot);
  }
  
  // Unlike started() and getSlotFacets(), which use only the direct parent, this walks up the
  // ancestors and returns the nearest BNe2DeviceExt, or null if none is found.
  public BNe2DeviceExt getNe2DeviceExt()
  {
    BComplex parent = getParent();
    BNe2DeviceExt ne2DeviceExt = null;
    while ((parent != null) && (ne2DeviceExt == null))
    {
      if (parent.getType().is(BNe2DeviceExt.TYPE)) {
        ne2DeviceExt = (BNe2DeviceExt)parent.as(BNe2DeviceExt.class);
      }
      parent = parent.getParent();
    }
    return ne2DeviceExt;
  }
  
  // Every pollable handed to this scheduler must implement INanoPollable, because the cast fails
  // otherwise. Exceptions from poll() propagate to the caller.
  public void doPoll(BIPollable p)
    throws Exception
  {
    ((INanoPollable)p).poll();
  }
  
  // No component may be added as a child of the scheduler.
  public boolean isChildLegal(BComponent child)
  {
    return false;
  }
}
