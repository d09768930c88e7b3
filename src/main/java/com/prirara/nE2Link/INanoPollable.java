package com.prirara.nE2Link;

import javax.baja.driver.util.BIPollable;

/**
 * Interface for pollable components.
 *
 */

public interface INanoPollable
  extends BIPollable
{
  /**
   * Polls the component.
   */
  public void poll();
}
