// Stand-in for the host framework's com.tridium.workbench.shell.BNiagaraWbShell (the host is not part of this repository).
package com.tridium.workbench.shell;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbShell;

import com.tridium.workbench.sidebars.BNavSideBar;

/** The workbench's standard shell: a side bar pane (with the nav side bar) beside the view. */
public class BNiagaraWbShell
  extends BWbShell
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraWbShell.class);

  public BNiagaraWbShell()
  {
    this(null);
  }

  /** A shell whose nav side bar shows the tree under root. */
  public BNiagaraWbShell(BComponent root)
  {
    pane = new ShellPane();
    add("sideBar", pane.getSideBar());
    pane.getSideBar().add("nav", new BNavSideBar(root));
  }

  /** The parts of the shell's window. */
  public static class ShellPane
  {
    public BSideBarPane getSideBar()
    {
      return sideBar;
    }

    private final BSideBarPane sideBar = new BSideBarPane();
  }

  public final ShellPane pane;
}
