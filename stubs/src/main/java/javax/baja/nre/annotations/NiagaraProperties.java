// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraProperties (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Several NiagaraProperty declarations. */
@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraProperties
{
  NiagaraProperty[] value();
}
