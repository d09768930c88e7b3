/*
 * Provides a tag manager view for nE2Link components on top of the shared data point manager base.
 * Its only override returns the columns the base class displays: the component's nanoName and its
 * ne2AutoTagging property. Unlike the data point manager, it has no firmware check and always
 * returns the same two columns.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.ui.viewManagers.dataPoint.BNanoDataPointManagerBase;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * Registered as the preferred agent on NanoComponent.
 */
@NiagaraType(
        agent = {
                @AgentOn( types="nE2Link:NanoComponent", defaultAgent = AgentOn.Preference.PREFERRED)
        }
)
public class BTagManager
      extends BNanoDataPointManagerBase
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  // Shared runtime type returned by getType.
  public static final Type TYPE = Sys.loadType(BTagManager.class);
  
  /*@ Override Protected Methods Section Start @*/

  @Override
  protected MgrColumn[] getColumnsForView() {
    // Exactly two columns, with no MgrColumn.Name. The first column reads the nanoName property
    // instead. Only that column passes the extra boolean argument.
    MgrColumn[] tagDefinitionColumns = new MgrColumn[2];
    tagDefinitionColumns[0] = new BSharedManager.NanoPropColumn("Name", "nanoName", "valueValueToString, valueToString, toString", 1, true);
    tagDefinitionColumns[1] = new BSharedManager.NanoPropColumn("Autotags", "ne2AutoTagging", "valueValueToString, valueToString, toString", 1 );
    return tagDefinitionColumns;
  }

  /*@ Override Protected Methods Section End @*/

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
}
