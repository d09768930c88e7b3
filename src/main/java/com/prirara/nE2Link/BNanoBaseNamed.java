package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BNanoComponentRenameArg;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoBaseNamed is a base class for named objects under a
 * nano network device.  BNanoBaseNamed has a predefined "nanoName" property
 * which holds the unescaped slot name of the object.
 */
@NiagaraType
@NiagaraProperty(
  name = "nanoName",
  type = "String",
  flags = 1,
  defaultValue = ""
)
public abstract class BNanoBaseNamed
  extends BNanoBase
{

//region Property "nanoName"

  /**
   * Slot for the {@code nanoName} property.
   * @see #getNanoName
   * @see #setNanoName
   */
  public static final Property nanoName = newProperty( 1, "", null );

  /**
   * Get the {@code nanoName} property.
   * @see #nanoName
   */
  public String getNanoName() { return getString( nanoName ); }

  /**
   * Set the {@code nanoName} property.
   * @see #nanoName
   */
  public void setNanoName( String v ) { setString( nanoName, v, null ); }

//endregion Property "nanoName"

//region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBaseNamed.class);

//endregion Type

  public static final String LEX_KEY_RENAME_FORBIDDEN = "RENAME_FORBIDDEN";

  /**
   * Skipped for a null context, or a decode or commit context while stopped. The base checks run
   * before the nano checks.
   */
  @Override
  public void checkRename( Property prop, String newName, Context cx )
  {
    if( checkContext( cx ) ) return;
    super.checkRename( prop, newName, cx );

    // The rules below only apply while running. Renames while stopped pass on the base checks
    // alone.
    if( !isRunning() ) return;

    if( prop.getType().is( BNanoExtension.TYPE ) )
    {
      // Extensions may only be renamed to their default property name
      BNanoExtension extension = (BNanoExtension)get( prop ).as( BNanoExtension.class );
      // The cast assumes every extension sits directly under a BNanoBaseComponent.
      BNanoBaseComponent parent = (BNanoBaseComponent)extension.getParent();
      String defaultName = extension.getDefaultPropertyName( parent );
      if( !newName.equals( defaultName ) )
      {
        // Any name other than the default one is refused, so an extension keeps a name that can be
        // predicted from its parent.
        throw new LocalizableRuntimeException( LEX.module.getModuleName(), LEX_KEY_RENAME_FORBIDDEN );
      }
      return;
    }

    if( prop.getType().is( BNanoBaseComponent.TYPE ) )
    {
      // Forward component renames to the device extension
      BNanoBaseComponent renamedComponent = (BNanoBaseComponent)get( prop ).as( BNanoBaseComponent.class );
      // Carries the global index with both the old and new slot names. This runs before the rename
      // is applied, so getName still gives the old name.
      BNanoComponentRenameArg arg = new BNanoComponentRenameArg( renamedComponent.getGlobalIndex(), renamedComponent.getPropertyInParent().getName(), newName );

      BNe2DeviceExt ne2Ext = this.getNe2DeviceExt();
      // Throws NullPointerException when this component is not under a BNe2DeviceExt.
      ne2Ext.doHandleNanoComponentRename( arg );
    }
  }

  @Override
  public void renamed( Property prop, String oldName, Context cx )
  {
    // Only in a station. Other processes leave nanoName unchanged on rename.
    if( Sys.isStation() )
    {
      if( prop.getType().is( TYPE ) )
      {
        BNanoBaseNamed renamedComp = (BNanoBaseNamed)get( prop ).as( BNanoBaseNamed.class );
        // Keep nanoName in sync with the new slot name
        renamedComp.setNanoName( SlotPath.unescape( renamedComp.getPropertyInParent().getName() ) );
      }
    }
    super.renamed( prop, oldName, cx );
  }

  /**
   * Default property name is based off of toString().
   */
  public String getDefaultPropertyName()
  {
    // nanoName escaped for use as a slot name. An empty nanoName yields an empty name.
    return SlotPath.escape( toString( (Context)null ) );
  }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Misc Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  @SuppressWarnings( "Contract" )
  @Override
  public String toString( Context cx )
  {
    // Display text is the raw nanoName whatever the context, so it is empty until a name is set.
    return (getNanoName());
  }

}
