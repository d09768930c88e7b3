// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraTopic (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Declares a frozen topic; the slot code written from it is in the class. */
@Retention(RetentionPolicy.SOURCE)
@Repeatable(NiagaraTopics.class)
public @interface NiagaraTopic
{
  String name();
}
