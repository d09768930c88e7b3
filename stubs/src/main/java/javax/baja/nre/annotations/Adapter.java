// Stand-in for the host framework's javax.baja.nre.annotations.Adapter (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Registers a converter from one type to another. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Adapter
{
  String from();

  String to();
}
