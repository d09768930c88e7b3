// Stand-in for the host framework's com.tridium.ui.theme.Theme (the host is not part of this repository).
package com.tridium.ui.theme;

/** The look of the user interface: colors and fonts of the widgets. */
public class Theme
{
  public static WidgetTheme widget() { return WIDGET; }

  public static TableTheme table() { return TABLE; }

  public static TreeTableTheme treeTable() { return TREE_TABLE; }

  private static final WidgetTheme WIDGET = new WidgetTheme();
  private static final TableTheme TABLE = new TableTheme();
  private static final TreeTableTheme TREE_TABLE = new TreeTableTheme();
}
