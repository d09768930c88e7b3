// Stand-in for the host framework's javax.baja.file.BFileSystem (the host is not part of this repository).
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The files of this machine as the station sees them: "^" is the station's home folder
 * (Sys.getStationHome()), a path starting with '/' is absolute, any other path is relative to the
 * station's home folder. Also finds the module's resources ("module://nE2Link/..."), which are
 * the files under the class path root that holds "rc/".
 */
public class BFileSystem
  extends BObject
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  private BFileSystem() {}

  /** The file or directory at the path, or null when there is none. */
  public BIFile findFile(FilePath path)
  {
    File file = toLocalFile(path);
    return file.exists() ? BAbstractFile.make(file, path, BOrd.make(path)) : null;
  }

  /** The file at the path, made empty (with its parent directories) when it does not exist yet. */
  public BIFile makeFile(FilePath path) throws IOException
  {
    File file = toLocalFile(path);
    if (!file.exists())
    {
      File parent = file.getParentFile();
      if (parent != null && !parent.isDirectory() && !parent.mkdirs())
      {
        throw new IOException("Cannot make directory " + parent);
      }
      if (!file.createNewFile())
      {
        throw new IOException("Cannot make file " + file);
      }
    }
    return BAbstractFile.make(file, path, BOrd.make(path));
  }

  /** The directory at the path, made (with its parents) when it does not exist yet. */
  public BDirectory makeDir(FilePath path) throws IOException
  {
    File file = toLocalFile(path);
    if (!file.isDirectory() && !file.mkdirs())
    {
      throw new IOException("Cannot make directory " + file);
    }
    return (BDirectory)BAbstractFile.make(file, path, BOrd.make(path));
  }

  /** Deletes the file, or the directory with everything in it. */
  public void delete(FilePath path) throws IOException
  {
    deleteRecursively(toLocalFile(path));
  }

  /**
   * The module resource for the body of a "module:" query ("//nE2Link/rc/x.json"), or null when
   * there is none. Only this module ("nE2Link") has its resources here.
   */
  public BIFile findModuleFile(String body)
  {
    String path = body.startsWith("//") ? body.substring(2) : body;
    int slash = path.indexOf('/');
    String moduleName = slash < 0 ? path : path.substring(0, slash);
    String resourcePath = slash < 0 ? "" : path.substring(slash + 1);
    while (resourcePath.endsWith("/"))
    {
      resourcePath = resourcePath.substring(0, resourcePath.length() - 1);
    }
    if (!moduleName.equals(MODULE_NAME) || resourcePath.isEmpty())
    {
      return null;
    }
    URL url = BFileSystem.class.getClassLoader().getResource(resourcePath);
    if (url == null || !url.getProtocol().equals("file"))
    {
      return null;
    }
    try
    {
      File file = new File(url.toURI());
      BOrd ord = BOrd.make("module://" + MODULE_NAME + "/" + resourcePath);
      return BAbstractFile.make(file, new FilePath("/" + resourcePath), ord);
    }
    catch (URISyntaxException e)
    {
      return null;
    }
  }

  /** The file on disk for a path. */
  static File toLocalFile(FilePath path)
  {
    String body = path.getBody();
    if (body.startsWith("^"))
    {
      return new File(Sys.getStationHome(), body.substring(1));
    }
    if (body.startsWith("/"))
    {
      return new File(body);
    }
    return new File(Sys.getStationHome(), body);
  }

  static void deleteRecursively(File file) throws IOException
  {
    File[] children = file.listFiles();
    if (children != null)
    {
      for (File child : children)
      {
        deleteRecursively(child);
      }
    }
    if (file.exists() && !file.delete())
    {
      throw new IOException("Cannot delete " + file);
    }
  }

  @Override
  public String toString() { return "file:"; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileSystem.class);

  private static final String MODULE_NAME = "nE2Link";
}
