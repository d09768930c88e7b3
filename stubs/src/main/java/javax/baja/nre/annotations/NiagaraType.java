// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraType (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a host type; agent names the types it is a view or agent on. */
@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraType
{
  AgentOn[] agent() default {};

  Adapter[] adapter() default {};
}
