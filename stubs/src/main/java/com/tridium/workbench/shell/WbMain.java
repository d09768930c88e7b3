// Stand-in for the host framework's com.tridium.workbench.shell.WbMain (the host is not part of this repository).
package com.tridium.workbench.shell;

import javax.baja.naming.BOrd;
import javax.baja.workbench.BWbShell;

/** The workbench application's entry points. */
public final class WbMain
{
  private WbMain()
  {
  }

  /** Shows the help document of the ord in the shell. */
  public static void openHelp(BWbShell shell, BOrd ord)
  {
    if (shell != null && ord != null) shell.hyperlink(ord);
  }
}
