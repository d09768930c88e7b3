// Stand-in for the host framework's javax.baja.sys.BObject (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;
import javax.baja.util.Lexicon;

/** Root of every host object. */
public abstract class BObject
{
  /** The registered type of this object's class. */
  public Type getType()
  {
    return Sys.getType(getClass());
  }

  public BIcon getIcon()
  {
    return BIcon.std("object.png");
  }

  public boolean isComponent() { return false; }

  public BObject asObject() { return this; }

  public BComponent asComponent() { return (BComponent)this; }

  public BValue asValue() { return (BValue)this; }

  /** This object cast to the given class. */
  public <T> T as(Class<T> cls)
  {
    return cls.cast(this);
  }

  public String getTypeDisplayName(Context cx)
  {
    return getType().getDisplayName(cx);
  }

  public boolean isNull() { return false; }

  public BIDataValue toDataValue()
  {
    return (BIDataValue)this;
  }

  /** The object as text for a user; the default is the type and identity. */
  public String toString(Context cx)
  {
    return getType() + "@" + Integer.toHexString(System.identityHashCode(this));
  }

  @Override
  public String toString()
  {
    return toString(null);
  }

  /** The lexicon of the module of this object's type. */
  public Lexicon getLexicon()
  {
    return Lexicon.make(getType().getModule(), (Context)null);
  }
}
