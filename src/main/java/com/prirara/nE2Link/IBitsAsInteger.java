package com.prirara.nE2Link;

/**
 * Interface for BBitString-derived bits
 * that expose their value as an integer.
 */

public interface IBitsAsInteger
{
  /**
   * Returns the raw flag bits, for example 0x11 for hasValue plus isPersistent.
   */
  public int getBits();
}
