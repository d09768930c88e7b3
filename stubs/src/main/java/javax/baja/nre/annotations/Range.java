// Stand-in for the host framework's javax.baja.nre.annotations.Range (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One tag of a frozen enum, with its ordinal (by default its position). */
@Retention(RetentionPolicy.SOURCE)
public @interface Range
{
  String value();

  int ordinal() default -1;
}
