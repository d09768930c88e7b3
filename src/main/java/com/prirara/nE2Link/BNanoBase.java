package com.prirara.nE2Link;

import com.tridium.file.types.bog.BBogSpace;
import com.tridium.util.TimeFormat;

import java.util.logging.Logger;

import javax.baja.agent.AgentList;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Root of all nano components. It caches the owning BNe2DeviceExt, filters the views offered, and
 * holds the parent and child placement rules.
 */
@NiagaraType
public abstract class BNanoBase
  extends BComponent
{

//region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBase.class);

//endregion Type

//region Lifecycle Methods

  @Override
  public void started()
    throws Exception
  {
    // Fills the cache on start. If no extension is found, the field stays null and the lookup is
    // retried on the next call.
    this._ne2DeviceExt = getNe2DeviceExt();
  }

//endregion Lifecycle Methods

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// View Management
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region View Management

  @Override
  public AgentList getAgents( Context cx )
  {
    AgentList agents = super.getAgents( cx );
    // Both the standard multi sheet and wire sheet are removed so the nE2Link wire sheet takes
    // their place. The null checks keep remove from touching absent agents.
    if( agents.get( MULTISHEET_VIEW ) != null )
      agents.remove( MULTISHEET_VIEW );
    if( agents.get( WIRESHEET_VIEW ) != null )
      agents.remove( WIRESHEET_VIEW );
    if( agents.get( NANO_WIRESHEET_VIEW ) == null )
      agents.add( NANO_WIRESHEET_VIEW );

    // Application and Equipment fall into the else branch together with non-components, so their
    // first view is the nano wire sheet.
    if( (this instanceof BNanoComponent) && !(this instanceof BNanoApplication) && !(this instanceof BNanoEquipment) )
    {
      // For nano components other than Application and Equipment, set the property sheet location to top
      agents.toTop( PROPERTY_SHEET_VIEW );
    }
    else
    {
      // For all other nano components, set the nE2Link wire sheet location to top
      agents.toTop( NANO_WIRESHEET_VIEW );
    }
    return agents;
  }

//endregion View Management

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Change event checking utility
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region Change event checking utility

  /**
   * Returns true when a change should skip further checks: a null context,
   * or a decoding/commit context while the component is not running.
   */
  protected boolean checkContext( Context cx )
  {
    // A null context counts as "skip". Callers return early, so programmatic changes with no
    // context are never checked.
    if( cx == null ) return true;
    // While the component is stopped, decoding and commit contexts are file load or transaction
    // replay, so the checks are skipped. Once running, these contexts are checked like any other.
    return !isRunning() && (cx.equals( Context.decoding ) || cx.equals( Context.commit ));
  }

//endregion Change event checking utility

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Tree structure navigation and helper methods
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public BNe2DeviceExt getNe2DeviceExt()
  {
    // The cached value is returned as it stands. If the component is moved under another
    // extension, the old one keeps being returned.
    if( this._ne2DeviceExt != null )
    {
      return (this._ne2DeviceExt);
    }
    BComplex parentObj = this.getParent();
    BNe2DeviceExt foundExtension = null;
    // Walks up from the parent to the nearest BNe2DeviceExt ancestor. The result is null when the
    // component is not under one.
    while( (parentObj != null) && (foundExtension == null) )
    {
      if( parentObj.getType().is( BNe2DeviceExt.TYPE ) )
      {
        foundExtension = (BNe2DeviceExt)parentObj.as( BNe2DeviceExt.class );
      }
      parentObj = parentObj.getParent();
    }
    this._ne2DeviceExt = foundExtension;
    return (foundExtension);
  }

  /**
   * Accept only certain kinds of children.
   *
   * @see #isParentLegal(BComponent)
   */
  public boolean isChildLegal( BComponent component )
  {
    // Always allow nano components to be added to nano components
    return (component instanceof BNanoBase);
  }

  /**
   * Return whether this may be added to the specified parent.
   *
   * @see #isChildLegal(javax.baja.sys.BComponent)
   */
  public boolean isParentLegal( BComponent component )
  {
    boolean isLegal = true;
    if( component instanceof BNanoBase )
    {
      // This is valid.  Nano components can be added under nano components
      return (true);
    }

    // Otherwise only unmounted parents or parents in a bog space are accepted
    if( component.isMounted() && !(component.getComponentSpace() instanceof BBogSpace) )
    {
      isLegal = false;
    }
    return (isLegal);
  }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Misc Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public static String formatTime( BAbsTime absTime )
  {
    // Day comes first and milliseconds are shown, for example 05-03-2024 14:07:09.123. The facets
    // in the context turn on seconds and milliseconds.
    String formatStr = "DD-MM-YYYY HH:mm:ss.SSS";
    return TimeFormat.format( absTime, formatStr, TIME_FORMAT_MILLIS_CONTEXT );

  }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Class Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  protected static final Lexicon LEX = Lexicon.make( BNanoBase.class );
  protected final        Object  instanceLock = new Object();
  /**
   * The logger is named after the module that holds this type.
   */
  protected static       Logger  LOGGER = Logger.getLogger( BNanoBase.TYPE.getTypeSpec().getModuleName() );

  public static final Context TIME_FORMAT_MILLIS_CONTEXT = new BasicContext( javax.baja.sys.Context.NULL, BFacets.make( new String[]{ "showSeconds", "showMilliseconds" }, new BIDataValue[]{ BBoolean.TRUE, BBoolean.TRUE } ) );
  protected BNe2DeviceExt _ne2DeviceExt;

  protected static final String MULTISHEET_VIEW = "webEditors:MultiSheet";
  protected static final String WIRESHEET_VIEW = "wiresheet:WireSheet";
  protected static final String NANO_WIRESHEET_VIEW = "nE2Link:WireSheet";
  protected static final String PROPERTY_SHEET_VIEW = "workbench:PropertySheet";
}
