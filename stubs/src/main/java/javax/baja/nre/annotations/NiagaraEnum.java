// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraEnum (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Declares the range of a frozen enum; the constants written from it are in the class. */
@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraEnum
{
  Range[] range() default {};

  String defaultValue() default "";
}
