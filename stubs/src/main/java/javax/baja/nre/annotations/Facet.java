// Stand-in for the host framework's javax.baja.nre.annotations.Facet (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A facet of a declared slot: a name and the code of its value, or the code of whole facets. */
@Retention(RetentionPolicy.SOURCE)
public @interface Facet
{
  String name() default "";

  String value() default "";
}
