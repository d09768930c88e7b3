// Stand-in for the host framework's javax.baja.tag.Tag (the host is not part of this repository).
package javax.baja.tag;

import javax.baja.data.BIDataValue;

/** A tag: an id and its value. */
public final class Tag
{
  public Tag(Id id, BIDataValue value)
  {
    this.id = id;
    this.value = value;
  }

  public Id getId() { return id; }

  public BIDataValue getValue() { return value; }

  private final Id id;
  private final BIDataValue value;
}
