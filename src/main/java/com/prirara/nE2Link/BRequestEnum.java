/*
 * Defines a frozen Niagara enum of request kinds, each pairing a tag name with a fixed integer
 * code. The int constants, the @NiagaraEnum ranges and the static instances all have to agree: the
 * annotation maps each constant to its tag, and each static instance is built from that same
 * constant. The make factories look values up through the type's range rather than constructing
 * them, so callers get the static instances defined here. The default is UnknownRequest with code
 * 0. Codes are not contiguous, since 1, 6, 18 and 19 are not assigned to any request.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRequestEnum defines the NanoSupervisor request types and their numeric
 * codes.
 * The requests and their codes are listed below.
 *
 * <table>
 *   <tr><td>Code    <td>Name
 *   <tr><td>0       <td>UnknownRequest
 *   <tr><td>2       <td>ConnectRequest
 *   <tr><td>3       <td>AuthorizeRequest
 *   <tr><td>4       <td>DeviceSchemaRequest
 *   <tr><td>5       <td>TreeRequest
 *   <tr><td>7       <td>SubscribeRequest
 *   <tr><td>8       <td>UnsubscribeRequest
 *   <tr><td>9       <td>PollRequest
 *   <tr><td>10      <td>RenameRequest
 *   <tr><td>11      <td>DeleteRequest
 *   <tr><td>12      <td>AddRequest
 *   <tr><td>13      <td>WriteRequest
 *   <tr><td>14      <td>ReorderRequest
 *   <tr><td>15      <td>LinkRequest
 *   <tr><td>16      <td>AddExtensionRequest
 *   <tr><td>17      <td>DeleteExtensionRequest
 *   <tr><td>20      <td>PutFileRequest
 *   <tr><td>21      <td>GetFileRequest
 *   <tr><td>22      <td>DeleteFileRequest
 *   <tr><td>23      <td>GetFolderRequest
 *   <tr><td>24      <td>DeviceLibrariesRequest
 * </table>
 *
 */

@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "UnknownRequest",                       ordinal = BRequestEnum.UNKNOWN_REQUEST),
    @Range(value = "ConnectRequest",                       ordinal = BRequestEnum.CONNECT_REQUEST),
    @Range(value = "AuthorizeRequest",                     ordinal = BRequestEnum.AUTHORIZE_REQUEST),
    @Range(value = "DeviceSchemaRequest",                  ordinal = BRequestEnum.DEVICE_SCHEMA_REQUEST),
    @Range(value = "TreeRequest",                          ordinal = BRequestEnum.TREE_REQUEST),
    @Range(value = "SubscribeRequest",                     ordinal = BRequestEnum.SUBSCRIBE_REQUEST),
    @Range(value = "UnsubscribeRequest",                   ordinal = BRequestEnum.UNSUBSCRIBE_REQUEST),
    @Range(value = "PollRequest",                          ordinal = BRequestEnum.POLL_REQUEST),
    @Range(value = "RenameRequest",                        ordinal = BRequestEnum.RENAME_REQUEST),
    @Range(value = "DeleteRequest",                        ordinal = BRequestEnum.DELETE_REQUEST),
    @Range(value = "AddRequest",                           ordinal = BRequestEnum.ADD_REQUEST),
    @Range(value = "WriteRequest",                         ordinal = BRequestEnum.WRITE_REQUEST),
    @Range(value = "ReorderRequest",                       ordinal = BRequestEnum.REORDER_REQUEST),
    @Range(value = "LinkRequest",                          ordinal = BRequestEnum.LINK_REQUEST),
    @Range(value = "AddExtensionRequest",                  ordinal = BRequestEnum.ADD_EXTENSION_REQUEST),
    @Range(value = "DeleteExtensionRequest",               ordinal = BRequestEnum.DELETE_EXTENSION_REQUEST),
    @Range(value = "PutFileRequest",                       ordinal = BRequestEnum.PUT_FILE_REQUEST),
    @Range(value = "GetFileRequest",                       ordinal = BRequestEnum.GET_FILE_REQUEST),
    @Range(value = "DeleteFileRequest",                    ordinal = BRequestEnum.DELETE_FILE_REQUEST),
    @Range(value = "GetFolderRequest",                     ordinal = BRequestEnum.GET_FOLDER_REQUEST),
    @Range(value = "DeviceLibrariesRequest",               ordinal = BRequestEnum.DEVICE_LIBRARIES_REQUEST),
  },
  defaultValue = "UnknownRequest"
)

public final class BRequestEnum
  extends BFrozenEnum
{
////////////////////////////////////////////////////////////////
// Codes
////////////////////////////////////////////////////////////////

  public static final int UNKNOWN_REQUEST                       =   0;
  // Each code is the ordinal used by both the matching @Range entry and the static instance below,
  // so changing a value here changes the ordinal stored for that tag. Both places pick up the new
  // value through the constant and stay consistent, but any code elsewhere that holds the old
  // number does not. Code 1 is not assigned, so ConnectRequest is the lowest code after
  // UnknownRequest.
  public static final int CONNECT_REQUEST                       =   2;
  public static final int AUTHORIZE_REQUEST                     =   3;
  public static final int DEVICE_SCHEMA_REQUEST                 =   4;
  public static final int TREE_REQUEST                          =   5;
  // The code jumps from 5 to 7, so no request uses ordinal 6.
  public static final int SUBSCRIBE_REQUEST                     =   7;
  public static final int UNSUBSCRIBE_REQUEST                   =   8;
  public static final int POLL_REQUEST                          =   9;
  public static final int RENAME_REQUEST                        =  10;
  public static final int DELETE_REQUEST                        =  11;
  public static final int ADD_REQUEST                           =  12;
  public static final int WRITE_REQUEST                         =  13;
  public static final int REORDER_REQUEST                       =  14;
  public static final int LINK_REQUEST                          =  15;
  public static final int ADD_EXTENSION_REQUEST                 =  16;
  public static final int DELETE_EXTENSION_REQUEST              =  17;
  // The code jumps from 17 to 20, so ordinals 18 and 19 are not assigned. A new request placed in
  // that gap needs a constant, a @Range entry and a static instance, like every other value.
  public static final int PUT_FILE_REQUEST                      =  20;
  public static final int GET_FILE_REQUEST                      =  21;
  public static final int DELETE_FILE_REQUEST                   =  22;
  public static final int GET_FOLDER_REQUEST                    =  23;
  public static final int DEVICE_LIBRARIES_REQUEST              =  24;

////////////////////////////////////////////////////////////////
// Fixed Ranges
////////////////////////////////////////////////////////////////

  public static final BRequestEnum UnknownRequest               = new BRequestEnum(UNKNOWN_REQUEST);
  // Each instance wraps its own code through the private constructor. Since the class is final and
  // the constructor is private, the 21 instances built here are the only values this type has.
  // Tags and ordinals come from the annotation, so the order of these lines does not set any
  // numbering.
  public static final BRequestEnum ConnectRequest               = new BRequestEnum(CONNECT_REQUEST);
  public static final BRequestEnum AuthorizeRequest             = new BRequestEnum(AUTHORIZE_REQUEST);
  public static final BRequestEnum DeviceSchemaRequest          = new BRequestEnum(DEVICE_SCHEMA_REQUEST);
  public static final BRequestEnum TreeRequest                  = new BRequestEnum(TREE_REQUEST);
  public static final BRequestEnum SubscribeRequest             = new BRequestEnum(SUBSCRIBE_REQUEST);
  public static final BRequestEnum UnsubscribeRequest           = new BRequestEnum(UNSUBSCRIBE_REQUEST);
  public static final BRequestEnum PollRequest                  = new BRequestEnum(POLL_REQUEST);
  public static final BRequestEnum RenameRequest                = new BRequestEnum(RENAME_REQUEST);
  public static final BRequestEnum DeleteRequest                = new BRequestEnum(DELETE_REQUEST);
  public static final BRequestEnum AddRequest                   = new BRequestEnum(ADD_REQUEST);
  public static final BRequestEnum WriteRequest                 = new BRequestEnum(WRITE_REQUEST);
  public static final BRequestEnum ReorderRequest               = new BRequestEnum(REORDER_REQUEST);
  public static final BRequestEnum LinkRequest                  = new BRequestEnum(LINK_REQUEST);
  public static final BRequestEnum AddExtensionRequest          = new BRequestEnum(ADD_EXTENSION_REQUEST);
  public static final BRequestEnum DeleteExtensionRequest       = new BRequestEnum(DELETE_EXTENSION_REQUEST);
  public static final BRequestEnum PutFileRequest               = new BRequestEnum(PUT_FILE_REQUEST);
  public static final BRequestEnum GetFileRequest               = new BRequestEnum(GET_FILE_REQUEST);
  public static final BRequestEnum DeleteFileRequest            = new BRequestEnum(DELETE_FILE_REQUEST);
  public static final BRequestEnum GetFolderRequest             = new BRequestEnum(GET_FOLDER_REQUEST);
  public static final BRequestEnum DeviceLibrariesRequest       = new BRequestEnum(DEVICE_LIBRARIES_REQUEST);
////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////

  public static BRequestEnum make(int ordinal) { return (BRequestEnum)UnknownRequest.getRange().get(ordinal, false); }
  
  // Both factories ask the range held by UnknownRequest, which covers every tag and ordinal
  // declared in the annotation, and cast the result back to this type. For example, make(5) and
  // make("TreeRequest") both resolve to the TreeRequest entry. The int version passes false as the
  // second argument to the range lookup.
  public static BRequestEnum make(String tag) { return (BRequestEnum)UnknownRequest.getRange().get(tag); }
  
  // BFrozenEnum keeps the ordinal. Keeping this private means the static instances above are the
  // only way to get a value.
  private BRequestEnum(int ordinal) { super(ordinal); }

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  public static final BRequestEnum DEFAULT = UnknownRequest;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  // Registers the class with the Niagara type system. getType returns this for every instance.
  public static final Type TYPE = Sys.loadType(BRequestEnum.class); 
  
}
