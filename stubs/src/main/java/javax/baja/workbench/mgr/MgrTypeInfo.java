// Stand-in for the host framework's javax.baja.workbench.mgr.MgrTypeInfo (the host is not part of this repository).
package javax.baja.workbench.mgr;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A type a manager can create: either a registered type (made by its type) or a prototype
 * component (made as a copy of the prototype).
 */
public class MgrTypeInfo
{
  public static MgrTypeInfo make(Type type)
  {
    return new MgrTypeInfo(type, null);
  }

  public static MgrTypeInfo make(BComponent prototype)
  {
    return new MgrTypeInfo(prototype.getType(), prototype);
  }

  /** One type info per registered type; a type info's text is its type spec. */
  public static MgrTypeInfo[] makeArray(TypeInfo[] typeInfos)
  {
    MgrTypeInfo[] result = new MgrTypeInfo[typeInfos.length];
    for (int i = 0; i < typeInfos.length; ++i)
      result[i] = make(Sys.getType(typeInfos[i].toString()));
    return result;
  }

  private MgrTypeInfo(Type type, BComponent prototype)
  {
    this.type = type;
    this.prototype = prototype;
  }

  public Type getType()
  {
    return type;
  }

  public String getDisplayName()
  {
    return type.getDisplayName(null);
  }

  /** A new component of this type: a copy of the prototype, or a new instance of the type. */
  public BComponent newInstance()
    throws Exception
  {
    if (prototype != null) return (BComponent)prototype.newCopy();
    return (BComponent)type.getInstance();
  }

  /** True when an existing component is of this type, so a discovery can be matched to it. */
  public boolean isMatchable(BComponent database)
  {
    return database != null && database.getType().is(type);
  }

  @Override
  public String toString()
  {
    return getDisplayName();
  }

  private final Type type;
  private final BComponent prototype;
}
