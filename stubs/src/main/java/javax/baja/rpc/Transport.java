// Stand-in for the host framework's javax.baja.rpc.Transport (the host is not part of this repository).
package javax.baja.rpc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** One transport a remote procedure may be called over. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Transport
{
  TransportType type();
}
