package com.prirara.nE2Link.ui.schedules;

import java.util.Objects;

/**
 * An item of a selection list: the text the list shows and the value it stands for. An item is
 * equal to its value, so a list finds the item of a value with indexOfItem or setSelectedItem.
 */
class NanoSelectionItem
{
  NanoSelectionItem(String display, Object value)
  {
    this.display = display;
    this.value = value;
  }

  public Object getValue()
  {
    return value;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof NanoSelectionItem) return Objects.equals(value, ((NanoSelectionItem)other).value);
    // A bare value compares with the item's value, but value.equals(item) is up to the value's
    // class, so this equality holds only when the item is the receiver.
    return Objects.equals(value, other);
  }

  @Override
  public int hashCode()
  {
    // Hashes like its value, matching equals.
    return Objects.hashCode(value);
  }

  @Override
  public String toString()
  {
    return display;
  }

  final String display;
  final Object value;
}
