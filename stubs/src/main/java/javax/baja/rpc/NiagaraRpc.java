// Stand-in for the host framework's javax.baja.rpc.NiagaraRpc (the host is not part of this repository).
package javax.baja.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method of a component that may be called remotely, and over which transports. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NiagaraRpc
{
  String permissions() default "";

  Transport[] transports() default {};
}
