// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraAction (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Declares a frozen action; the slot code written from it is in the class. */
@Retention(RetentionPolicy.SOURCE)
@Repeatable(NiagaraActions.class)
public @interface NiagaraAction
{
  String name();

  String parameterType() default "";

  String defaultValue() default "";

  int flags() default 0;

  String returnType() default "";

  Facet[] facets() default {};

  boolean override() default false;
}
