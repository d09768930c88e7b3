// Stand-in for the host framework's ord resolution (the host is not part of this repository).
package javax.baja.naming;

import javax.baja.bql.BqlQuery;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;

/** Resolves one query of an ord on the object the queries before it led to. */
final class OrdResolver
{
  private OrdResolver() {}

  static BObject resolve(OrdQuery query, BObject current, BOrd ord)
  {
    BObject next;
    switch (query.getScheme())
    {
      case "local":
      case "fox":
      case "foxs":
      case "view":
        return current;
      case "station":
        next = Sys.getStation();
        break;
      case "slot":
        next = resolveSlotPath((SlotPath)query, current);
        break;
      case "h":
        next = resolveHandle(query.getBody(), current);
        break;
      case "file":
        next = (BObject)BFileSystem.INSTANCE.findFile((FilePath)query);
        break;
      case "module":
        next = (BObject)BFileSystem.INSTANCE.findModuleFile(query.getBody());
        break;
      case "bql":
        next = ((BqlQuery)query).resolve(new OrdTarget(current)).get();
        break;
      default:
        next = null;
    }
    if (next == null)
    {
      throw new UnresolvedException(ord + " (at " + query + ")");
    }
    return next;
  }

  /**
   * An absolute path starts at the root of the tree the current object is in (the station root
   * for a component in the station), a relative one at the current object.
   */
  private static BObject resolveSlotPath(SlotPath path, BObject current)
  {
    BObject object = current;
    if (path.isAbsolute())
    {
      object = rootOf(current);
    }
    for (String name : path.getNames())
    {
      if (!(object instanceof BComplex))
      {
        return null;
      }
      if (name.equals(".."))
      {
        object = ((BComplex)object).getParent();
      }
      else if (!name.isEmpty())
      {
        object = ((BComplex)object).get(name);
      }
      if (object == null)
      {
        return null;
      }
    }
    return object;
  }

  /** The component with the handle in the current component's space, or in the station's. */
  private static BObject resolveHandle(String handle, BObject current)
  {
    BComponentSpace space = null;
    if (current instanceof BComponent)
    {
      space = ((BComponent)current).getComponentSpace();
    }
    if (space == null && Sys.getStation() != null)
    {
      space = Sys.getStation().getComponentSpace();
    }
    return space == null ? null : space.findByHandle(handle);
  }

  private static BObject rootOf(BObject current)
  {
    if (!(current instanceof BComplex))
    {
      return Sys.getStation();
    }
    BComplex root = (BComplex)current;
    while (root.getParent() != null)
    {
      root = root.getParent();
    }
    return root instanceof BComponent ? root : Sys.getStation();
  }
}
