// Stand-in for the host framework's com.tridium.ui.UiEnv (the host is not part of this repository).
package com.tridium.ui;

/** What the user interface runs on. Here it runs headless: no screen, no mouse. */
public class UiEnv
{
  public static UiEnv get() { return INSTANCE; }

  /** False: there is no mouse. */
  public boolean hasMouse() { return false; }

  private static final UiEnv INSTANCE = new UiEnv();
}
