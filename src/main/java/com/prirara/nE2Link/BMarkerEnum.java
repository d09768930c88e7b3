/*
 * Defines a fixed Niagara enum of one-byte codes, each pairing a tag string with an ordinal
 * between 0 and 0xff. The @Range list in the annotation and the ordinal constants must stay in
 * step: the annotation names each constant, and each constant gets exactly one singleton instance
 * below. Callers turn a raw ordinal or a tag string into one of those singletons through the two
 * make methods, which share the range of the UnknownResponse instance. Both the annotation's
 * defaultValue and DEFAULT resolve to UnknownResponse, ordinal 0. The ordinals are sparse, so a
 * number inside the 0..0xff span is not necessarily a member.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
  range = {
    @Range(
      value = "UnknownResponse",
      ordinal = BMarkerEnum.UNKNOWN_RESPONSE
    ),
    @Range(
      value = "ServiceSchema",
      ordinal = BMarkerEnum.SERVICE_SCHEMA
    ),
    @Range(
      value = "SlotSchema",
      ordinal = BMarkerEnum.SLOT_SCHEMA
    ),
    @Range(
      value = "ComponentSchema",
      ordinal = BMarkerEnum.COMPONENT_SCHEMA
    ),
    @Range(
      value = "ExtensionSchema",
      ordinal = BMarkerEnum.EXTENSION_SCHEMA
    ),
    @Range(
      value = "ErrorData",
      ordinal = BMarkerEnum.ERROR_DATA
    ),
    @Range(
      value = "TreeData",
      ordinal = BMarkerEnum.TREE_DATA
    ),
    @Range(
      value = "ObjectIdsData",
      ordinal = BMarkerEnum.OBJECT_IDS_DATA
    ),
    @Range(
      value = "ExistingLinkData",
      ordinal = BMarkerEnum.EXISTING_LINK_DATA
    ),
    @Range(
      value = "ExtinctLinkData",
      ordinal = BMarkerEnum.EXTINCT_LINK_DATA
    ),
    @Range(
      value = "PollData",
      ordinal = BMarkerEnum.POLL_DATA
    ),
    @Range(
      value = "SlotsValuesData",
      ordinal = BMarkerEnum.SLOTS_VALUES_DATA
    ),
    @Range(
      value = "AuthorizationData",
      ordinal = BMarkerEnum.AUTHORIZATION_DATA
    ),
    @Range(
      value = "GuidData",
      ordinal = BMarkerEnum.GUID_DATA
    ),
    @Range(
      value = "ObjectData",
      ordinal = BMarkerEnum.OBJECT_DATA
    ),
    @Range(
      value = "RenameData",
      ordinal = BMarkerEnum.RENAME_DATA
    ),
    @Range(
      value = "WriteData",
      ordinal = BMarkerEnum.WRITE_DATA
    ),
    @Range(
      value = "AddData",
      ordinal = BMarkerEnum.ADD_DATA
    ),
    @Range(
      value = "ExtensionData",
      ordinal = BMarkerEnum.EXTENSION_DATA
    ),
    @Range(
      value = "AddExtensionData",
      ordinal = BMarkerEnum.ADD_EXTENSION_DATA
    ),
    @Range(
      value = "DeleteExtensionData",
      ordinal = BMarkerEnum.DELETE_EXTENSION_DATA
    ),
    @Range(
      value = "FolderData",
      ordinal = BMarkerEnum.FOLDER_DATA
    ),
    @Range(
      value = "FileData",
      ordinal = BMarkerEnum.FILE_DATA
    ),
    @Range(
      value = "LibraryData",
      ordinal = BMarkerEnum.LIBRARY_DATA
    ),
    @Range(
      value = "FolderItem",
      ordinal = BMarkerEnum.FOLDER_ITEM
    ),
    @Range(
      value = "UserIdData",
      ordinal = BMarkerEnum.USER_ID_DATA
    ),
    @Range(
      value = "AuthenticationData",
      ordinal = BMarkerEnum.AUTHENTICATION_DATA
    ),
    @Range(
      value = "IFNetInfoData",
      ordinal = BMarkerEnum.IFNET_INFO_DATA
    ),
    @Range(
      value = "AssemblyInfoData",
      ordinal = BMarkerEnum.ASSEMBLY_INFO_DATA
    ),
    @Range(
      value = "SlotsMetaData",
      ordinal = BMarkerEnum.SLOTS_META_DATA
    ),
    @Range(
      value = "UpdateAttributesData",
      ordinal = BMarkerEnum.UPDATE_ATTRIBUTES_DATA
    ),
    @Range(
      value = "PersistentObject",
      ordinal = BMarkerEnum.PERSISTENT_OBJECT
    ),
    @Range(
      value = "PersistentLink",
      ordinal = BMarkerEnum.PERSISTENT_LINK
    ),
    @Range(
      value = "PersistentExtension",
      ordinal = BMarkerEnum.PERSISTENT_EXTENSION
    ),
    @Range(
      value = "Tag",
      ordinal = BMarkerEnum.TAG
    ),
    @Range(
      value = "TagValue",
      ordinal = BMarkerEnum.TAG_VALUE
    ),
    @Range(
      value = "SetOfTags",
      ordinal = BMarkerEnum.SET_OF_TAGS
    ),
    @Range(
      value = "DynamicChoice",
      ordinal = BMarkerEnum.DYNAMIC_CHOICE
    ),
    @Range(
      value = "ScheduleMarker",
      ordinal = BMarkerEnum.SCHEDULE_MARKER
    ),
    @Range(
      value = "TrendData",
      ordinal = BMarkerEnum.TREND_DATA
    ),
    @Range(
      value = "TrendSamples",
      ordinal = BMarkerEnum.TREND_SAMPLES
    ),
    @Range(
      value = "TrendRemoving",
      ordinal = BMarkerEnum.TREND_REMOVING
    ),
    @Range(
      value = "CustomUserData",
      ordinal = BMarkerEnum.CUSTOM_USER_DATA
    ),
    @Range(
      value = "DefaultValue",
      ordinal = BMarkerEnum.DEFAULT_VALUE
    )
  },
  defaultValue = "UnknownResponse"
)
public final class BMarkerEnum
  extends BFrozenEnum
{

  // ordinal constants
  public static final int UNKNOWN_RESPONSE = 0;
  // The ordinals jump from 0 straight to 0x2c (44). Values 1 to 0x2b have no instance, and neither
  // do the other gaps noted below.
  public static final int SERVICE_SCHEMA = 0x2c;
  public static final int SLOT_SCHEMA = 0x2d;
  public static final int COMPONENT_SCHEMA = 0x2e;
  public static final int EXTENSION_SCHEMA = 0x2f;
  // A second block starts at 0x41 (65), after the 0x2c..0x2f block.
  public static final int ERROR_DATA = 0x41;
  public static final int TREE_DATA = 0x42;
  public static final int OBJECT_IDS_DATA = 0x43;
  public static final int EXISTING_LINK_DATA = 0x44;
  public static final int EXTINCT_LINK_DATA = 0x45;
  public static final int POLL_DATA = 0x46;
  public static final int SLOTS_VALUES_DATA = 0x47;
  public static final int AUTHORIZATION_DATA = 0x48;
  public static final int GUID_DATA = 0x49;
  public static final int OBJECT_DATA = 0x4a;
  public static final int RENAME_DATA = 0x4b;
  // 0x4c is skipped: RENAME_DATA is 0x4b and WRITE_DATA is 0x4d, so 0x4c has no member.
  public static final int WRITE_DATA = 0x4d;
  public static final int ADD_DATA = 0x4e;
  public static final int EXTENSION_DATA = 0x4f;
  public static final int ADD_EXTENSION_DATA = 0x50;
  public static final int DELETE_EXTENSION_DATA = 0x51;
  // 0x52 and 0x53 are skipped between DELETE_EXTENSION_DATA (0x51) and FOLDER_DATA (0x54).
  public static final int FOLDER_DATA = 0x54;
  public static final int FILE_DATA = 0x55;
  public static final int LIBRARY_DATA = 0x56;
  public static final int FOLDER_ITEM = 0x57;
  public static final int USER_ID_DATA = 0x58;
  public static final int AUTHENTICATION_DATA = 0x59;
  public static final int IFNET_INFO_DATA = 0x5a;
  public static final int ASSEMBLY_INFO_DATA = 0x5b;
  public static final int SLOTS_META_DATA = 0x5c;
  public static final int UPDATE_ATTRIBUTES_DATA = 0x5d;
  // A third block starts at 0xc5 (197) and runs to 0xd1 with two holes.
  public static final int PERSISTENT_OBJECT = 0xc5;
  public static final int PERSISTENT_LINK = 0xc6;
  public static final int PERSISTENT_EXTENSION = 0xc7;
  // 0xc8 is skipped between PERSISTENT_EXTENSION (0xc7) and TAG (0xc9).
  public static final int TAG = 0xc9;
  public static final int TAG_VALUE = 0xca;
  public static final int SET_OF_TAGS = 0xcb;
  public static final int DYNAMIC_CHOICE = 0xcc;
  public static final int SCHEDULE_MARKER = 0xcd;
  // 0xce is skipped between SCHEDULE_MARKER (0xcd) and TREND_DATA (0xcf).
  public static final int TREND_DATA = 0xcf;
  public static final int TREND_SAMPLES = 0xd0;
  public static final int TREND_REMOVING = 0xd1;
  // 0xfe (254) stands apart from the 0xc5..0xd1 block, one below the top value.
  public static final int CUSTOM_USER_DATA = 0xfe;
  // 0xff (255) is the highest ordinal, so every code fits in one unsigned byte. This member is
  // distinct from the DEFAULT field, which is UnknownResponse with ordinal 0.
  public static final int DEFAULT_VALUE = 0xff;

  // range instances
  public static final BMarkerEnum UnknownResponse = new BMarkerEnum( UNKNOWN_RESPONSE );
  // One singleton per ordinal; since the constructor is private, these are the only instances, and
  // code may compare them by identity or by ordinal.
  public static final BMarkerEnum ServiceSchema = new BMarkerEnum( SERVICE_SCHEMA );
  public static final BMarkerEnum SlotSchema = new BMarkerEnum( SLOT_SCHEMA );
  public static final BMarkerEnum ComponentSchema = new BMarkerEnum( COMPONENT_SCHEMA );
  public static final BMarkerEnum ExtensionSchema = new BMarkerEnum( EXTENSION_SCHEMA );
  public static final BMarkerEnum ErrorData = new BMarkerEnum( ERROR_DATA );
  public static final BMarkerEnum TreeData = new BMarkerEnum( TREE_DATA );
  public static final BMarkerEnum ObjectIdsData = new BMarkerEnum( OBJECT_IDS_DATA );
  public static final BMarkerEnum ExistingLinkData = new BMarkerEnum( EXISTING_LINK_DATA );
  public static final BMarkerEnum ExtinctLinkData = new BMarkerEnum( EXTINCT_LINK_DATA );
  public static final BMarkerEnum PollData = new BMarkerEnum( POLL_DATA );
  public static final BMarkerEnum SlotsValuesData = new BMarkerEnum( SLOTS_VALUES_DATA );
  public static final BMarkerEnum AuthorizationData = new BMarkerEnum( AUTHORIZATION_DATA );
  public static final BMarkerEnum GuidData = new BMarkerEnum( GUID_DATA );
  public static final BMarkerEnum ObjectData = new BMarkerEnum( OBJECT_DATA );
  public static final BMarkerEnum RenameData = new BMarkerEnum( RENAME_DATA );
  // WriteData carries 0x4d (77), not 0x4c, because of the gap in the constants.
  public static final BMarkerEnum WriteData = new BMarkerEnum( WRITE_DATA );
  public static final BMarkerEnum AddData = new BMarkerEnum( ADD_DATA );
  public static final BMarkerEnum ExtensionData = new BMarkerEnum( EXTENSION_DATA );
  public static final BMarkerEnum AddExtensionData = new BMarkerEnum( ADD_EXTENSION_DATA );
  public static final BMarkerEnum DeleteExtensionData = new BMarkerEnum( DELETE_EXTENSION_DATA );
  public static final BMarkerEnum FolderData = new BMarkerEnum( FOLDER_DATA );
  public static final BMarkerEnum FileData = new BMarkerEnum( FILE_DATA );
  public static final BMarkerEnum LibraryData = new BMarkerEnum( LIBRARY_DATA );
  public static final BMarkerEnum FolderItem = new BMarkerEnum( FOLDER_ITEM );
  public static final BMarkerEnum UserIdData = new BMarkerEnum( USER_ID_DATA );
  public static final BMarkerEnum AuthenticationData = new BMarkerEnum( AUTHENTICATION_DATA );
  public static final BMarkerEnum IFNetInfoData = new BMarkerEnum( IFNET_INFO_DATA );
  public static final BMarkerEnum AssemblyInfoData = new BMarkerEnum( ASSEMBLY_INFO_DATA );
  public static final BMarkerEnum SlotsMetaData = new BMarkerEnum( SLOTS_META_DATA );
  public static final BMarkerEnum UpdateAttributesData = new BMarkerEnum( UPDATE_ATTRIBUTES_DATA );
  // The Persistent* instances carry 0xc5..0xc7 (197..199), so code that holds ordinals in a signed
  // Java byte sees them as negative.
  public static final BMarkerEnum PersistentObject = new BMarkerEnum( PERSISTENT_OBJECT );
  public static final BMarkerEnum PersistentLink = new BMarkerEnum( PERSISTENT_LINK );
  public static final BMarkerEnum PersistentExtension = new BMarkerEnum( PERSISTENT_EXTENSION );
  public static final BMarkerEnum Tag = new BMarkerEnum( TAG );
  public static final BMarkerEnum TagValue = new BMarkerEnum( TAG_VALUE );
  public static final BMarkerEnum SetOfTags = new BMarkerEnum( SET_OF_TAGS );
  public static final BMarkerEnum DynamicChoice = new BMarkerEnum( DYNAMIC_CHOICE );
  public static final BMarkerEnum ScheduleMarker = new BMarkerEnum( SCHEDULE_MARKER );
  public static final BMarkerEnum TrendData = new BMarkerEnum( TREND_DATA );
  public static final BMarkerEnum TrendSamples = new BMarkerEnum( TREND_SAMPLES );
  public static final BMarkerEnum TrendRemoving = new BMarkerEnum( TREND_REMOVING );
  public static final BMarkerEnum CustomUserData = new BMarkerEnum( CUSTOM_USER_DATA );
  // DefaultValue (0xff) is an ordinary member and is not what DEFAULT refers to.
  public static final BMarkerEnum DefaultValue = new BMarkerEnum( DEFAULT_VALUE );

  // Resolves an ordinal to its singleton through the enum range built from the @Range list. Only
  // the ordinals declared above have instances. For example, make(0xd0) yields TrendSamples.
  public static BMarkerEnum make( int ordinal )
  {
    // UnknownResponse serves only as a handle to the range shared by every instance. The false
    // argument is passed to the range lookup as in the standard frozen-enum pattern.
    return (BMarkerEnum)UnknownResponse.getRange().get( ordinal, false );
  }

  // Resolves a tag string to its singleton through the same range. The tag must equal a Range
  // value exactly: "TrendSamples" gives TrendSamples with ordinal 0xd0 (208), while
  // "TREND_SAMPLES" is the constant name, not a tag.
  public static BMarkerEnum make( String tag )
  {
    // Shares the range with make(int), so a tag and an ordinal that appear in the same @Range
    // always resolve to the same instance.
    return (BMarkerEnum)UnknownResponse.getRange().get( tag );
  }

  // Private so that no instances exist beyond the static fields above. This keeps identity
  // comparison and the range lookups consistent.
  private BMarkerEnum( int ordinal )
  {
    // The superclass stores the ordinal; the tag comes from the matching @Range entry, not from
    // this constructor.
    super( ordinal );
  }

  // Points at UnknownResponse (ordinal 0), matching the annotation's defaultValue, and not at the
  // DefaultValue member (0xff).
  public static final BMarkerEnum DEFAULT = UnknownResponse;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  BFrozenEnum (Niagara Enum) Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region BFrozenEnum (Niagara Enum) Methods

  @Override
  public Type getType() { return TYPE; }
  // Registers the class with the Niagara type system; getType returns this for every instance, and
  // it is the handle used for type checks on these values.
  public static final Type TYPE = Sys.loadType(BMarkerEnum.class);

//endregion BFrozenEnum (Niagara Enum) Methods

}
