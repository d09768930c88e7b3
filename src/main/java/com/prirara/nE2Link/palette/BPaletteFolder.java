/*
 * A folder that accepts a parent only before the station has started. Once the station has
 * started, the legality check throws a localized exception keyed "PaletteFolder.illegalParent" in
 * this module's lexicon instead of returning false.
 */
package com.prirara.nE2Link.palette;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUnrestrictedFolder;

@NiagaraType
public class BPaletteFolder
  extends BUnrestrictedFolder
{
//////////////////////////////////////////////////////////////////////////
// Component
//////////////////////////////////////////////////////////////////////////
  
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    // Before startup the unrestricted folder's own rule decides.
    if(!Sys.isStationStarted())
    {
      return super.isParentLegal(parent);
    }
    else
    {
     throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(), "PaletteFolder.illegalParent");
    }
  }

//////////////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPaletteFolder.class);
}
