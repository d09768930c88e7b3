// Stand-in for the host framework's com.tridium.util.ContextThread (the host is not part of this repository).
package com.tridium.util;

import javax.baja.sys.Context;

/** A thread that runs on behalf of a caller and carries the caller's context. */
public class ContextThread
  extends Thread
{
  public ContextThread(Runnable target, String name, Context context)
  {
    super(target, name);
    this.context = context;
  }

  public Context getContext()
  {
    return context;
  }

  private final Context context;
}
