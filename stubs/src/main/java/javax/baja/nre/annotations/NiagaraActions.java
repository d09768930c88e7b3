// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraActions (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Several NiagaraAction declarations. */
@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraActions
{
  NiagaraAction[] value() default {};

  NiagaraAction[] actions() default {};
}
