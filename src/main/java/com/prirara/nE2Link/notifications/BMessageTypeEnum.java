/*
 * A frozen enum of message categories with ordinals 1 to 3 and error as the default. Its instances
 * are the messageType values carried by BMessageNotification.
 */
package com.prirara.nE2Link.notifications;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType()
@NiagaraEnum(
   range = {
      @Range(ordinal = 1, value = "invalidLinkNanoNiagara"),
      @Range(ordinal = 2, value = "error"),
      @Range(ordinal = 3, value = "deviceDisconnected")
   },
   defaultValue = "error"
)
public final class BMessageTypeEnum extends BFrozenEnum {

   // These integers must match the @Range ordinals. No tag has ordinal 0.
   public static final int INVALID_LINK_NANO_NIAGARA = 1;
   public static final int ERROR = 2;
   public static final int DEVICE_DISCONNECTED = 3;

   public static final BMessageTypeEnum invalidLinkNanoNiagara = new BMessageTypeEnum(INVALID_LINK_NANO_NIAGARA);
   public static final BMessageTypeEnum error = new BMessageTypeEnum(ERROR);
   public static final BMessageTypeEnum deviceDisconnected = new BMessageTypeEnum(DEVICE_DISCONNECTED);

   public static BMessageTypeEnum make(int ordinal)
   {
      // Looks the ordinal up in the range shared by all three instances. invalidLinkNanoNiagara is
      // only a handle for reaching that range, so make(3) returns deviceDisconnected.
      return (BMessageTypeEnum) (Object) invalidLinkNanoNiagara.getRange().get(ordinal, false);
   }

   public static BMessageTypeEnum make(String tag)
   {
      // Looks up by tag name, e.g. "error" returns the error constant.
      return (BMessageTypeEnum) (Object) invalidLinkNanoNiagara.getRange().get(tag);
   }

   private BMessageTypeEnum(int ordinal) { super(ordinal); }

   // Aliases error to match the defaultValue declared in the annotation.
   public static final BMessageTypeEnum DEFAULT = error;

   //region Type
   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BMessageTypeEnum.class);
   //endregion Type
}
