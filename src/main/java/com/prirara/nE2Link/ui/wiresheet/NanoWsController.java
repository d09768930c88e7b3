package com.prirara.nE2Link.ui.wiresheet;

import com.tridium.wiresheet.BWireSheetPane;
import com.tridium.wiresheet.WsController;

/**
 * The controller of the nE2Link wire sheet's pane.
 */
class NanoWsController extends WsController
{
  /**
   * The pane is only handed to WsController; this class adds no behaviour of its own.
   */
  NanoWsController(BWireSheetPane pane)
  {
    super(pane);
  }
}
