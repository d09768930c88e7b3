// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraProperty (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Declares a frozen property; the slot code written from it is in the class. */
@Retention(RetentionPolicy.SOURCE)
@Repeatable(NiagaraProperties.class)
public @interface NiagaraProperty
{
  String name();

  String type();

  String defaultValue();

  int flags() default 0;

  Facet[] facets() default {};

  boolean override() default false;
}
