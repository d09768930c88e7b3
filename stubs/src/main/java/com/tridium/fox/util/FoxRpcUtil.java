// Stand-in for the host framework's com.tridium.fox.util.FoxRpcUtil (the host is not part of this repository).
package com.tridium.fox.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;

import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;

/**
 * Calls a component's remote procedure over the fox transport. The station is this process, so
 * the call reaches the component's own method marked with NiagaraRpc (one whose transports
 * include fox), with the arguments and a context whose "transportType" facet is "fox".
 */
public final class FoxRpcUtil
{
  private FoxRpcUtil() {}

  /** The procedure's result, empty when it returned null. */
  public static Optional<Object> doRpc(BComponent target, String methodName, Object... args) throws Exception
  {
    for (Method method : target.getClass().getMethods())
    {
      NiagaraRpc rpc = method.getAnnotation(NiagaraRpc.class);
      if (rpc != null && method.getName().equals(methodName) && method.getParameterCount() == args.length + 1
          && allowsFox(rpc))
      {
        Object[] callArgs = Arrays.copyOf(args, args.length + 1);
        callArgs[args.length] = new BasicContext(Context.NULL, BFacets.make("transportType", BString.make(TransportType.fox.name())));
        try
        {
          return Optional.ofNullable(method.invoke(target, callArgs));
        }
        catch (InvocationTargetException e)
        {
          throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
        }
      }
    }
    throw new NoSuchMethodException("No fox procedure " + methodName + " on " + target.getType());
  }

  private static boolean allowsFox(NiagaraRpc rpc)
  {
    if (rpc.transports().length == 0)
    {
      return true;
    }
    for (Transport transport : rpc.transports())
    {
      if (transport.type() == TransportType.fox)
      {
        return true;
      }
    }
    return false;
  }
}
