// Stand-in for the host framework's javax.baja.nre.annotations.AgentOn (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The types an agent (a view, editor or converter) is registered on. */
@Retention(RetentionPolicy.RUNTIME)
public @interface AgentOn
{
  String[] types();

  String[] requiredPermissions() default {};

  Preference defaultAgent() default Preference.NORMAL;

  /** Where the agent is put in the target's agent list. */
  enum Preference
  {
    PREFERRED,
    NORMAL,
    NOT_PREFERRED
  }
}
