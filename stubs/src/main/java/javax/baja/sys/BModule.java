// Stand-in for the host framework's javax.baja.sys.BModule (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.util.Lexicon;

/** A module: the unit that ships a set of types and resources, known by its name. */
public final class BModule
  extends BObject
{
  public static BModule make(String moduleName) { return new BModule(moduleName); }

  private BModule(String moduleName) { this.moduleName = moduleName; }

  public String getModuleName() { return moduleName; }

  /** The module's lexicon. */
  public Lexicon getLexicon() { return Lexicon.make(this, (Context)null); }

  @Override
  public int hashCode() { return moduleName.hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BModule && ((BModule)other).moduleName.equals(moduleName); }

  @Override
  public String toString() { return moduleName; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModule.class);

  private final String moduleName;
}
