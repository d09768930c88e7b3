// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraTopics (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Several NiagaraTopic declarations. */
@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraTopics
{
  NiagaraTopic[] value();
}
