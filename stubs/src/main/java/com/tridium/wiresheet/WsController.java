// Stand-in for the host framework's com.tridium.wiresheet.WsController (the host is not part of this repository).
package com.tridium.wiresheet;

/** Handles the user's input on a wire sheet pane. */
public class WsController
{
  public WsController(BWireSheetPane pane)
  {
    this.pane = pane;
  }

  public BWireSheetPane getPane()
  {
    return pane;
  }

  private final BWireSheetPane pane;
}
