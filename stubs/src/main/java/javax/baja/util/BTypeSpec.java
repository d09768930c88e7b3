// Stand-in for the host framework's javax.baja.util.BTypeSpec (the host is not part of this repository).
package javax.baja.util;

import java.io.IOException;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The name of a type, "module:Name", resolved to the type on demand. */
public final class BTypeSpec
  extends BSimple
{
  /** The spec for "module:Name"; text without a colon gives {@link #NULL}. */
  public static BTypeSpec make(String spec)
  {
    int colon = spec.indexOf(':');
    if (colon <= 0 || colon == spec.length() - 1)
    {
      return NULL;
    }
    return new BTypeSpec(spec.substring(0, colon), spec.substring(colon + 1));
  }

  public static BTypeSpec make(String moduleName, String typeName)
  {
    return new BTypeSpec(moduleName, typeName);
  }

  private BTypeSpec(String moduleName, String typeName)
  {
    this.moduleName = moduleName;
    this.typeName = typeName;
  }

  public String getModuleName()
  {
    return moduleName;
  }

  /** The name within the module, e.g. "NanoPassword". */
  public String getTypeName()
  {
    return typeName;
  }

  /** The registered type; throws when no such type exists. */
  public Type getResolvedType()
  {
    return Sys.getType(toString());
  }

  public TypeInfo getTypeInfo()
  {
    return getResolvedType().getTypeInfo();
  }

  /** A new instance of the type (the default of a simple type). */
  public BObject getInstance()
  {
    return getResolvedType().getInstance();
  }

  @Override
  public boolean isNull()
  {
    return this == NULL;
  }

  @Override
  public String encodeToString()
  {
    return toString();
  }

  @Override
  public BObject decodeFromString(String text)
    throws IOException
  {
    return make(text.trim());
  }

  @Override
  public int hashCode()
  {
    return toString().hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BTypeSpec && other.toString().equals(toString());
  }

  @Override
  public String toString()
  {
    return moduleName + ":" + typeName;
  }

  private final String moduleName;
  private final String typeName;

  public static final BTypeSpec NULL = new BTypeSpec("", "");
  public static final BTypeSpec DEFAULT = NULL;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);
}
