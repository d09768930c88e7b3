// Stand-in for the host framework's javax.baja.nre.annotations.NiagaraSingleton (the host is not part of this repository).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a type that has one shared instance, INSTANCE. */
@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraSingleton
{
}
