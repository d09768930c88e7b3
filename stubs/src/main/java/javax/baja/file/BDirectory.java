// Stand-in for the host framework's javax.baja.file.BDirectory (the host is not part of this repository).
package javax.baja.file;

import java.io.File;
import java.util.Arrays;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A directory. */
public class BDirectory
  extends BAbstractFile
{
  BDirectory(File file, FilePath filePath, BOrd ordInSpace)
  {
    super(file, filePath, ordInSpace);
  }

  /** The files and directories in this directory, sorted by name. */
  public BIFile[] listFiles()
  {
    File[] files = getLocalFile().listFiles();
    if (files == null)
    {
      return new BIFile[0];
    }
    Arrays.sort(files);
    BIFile[] children = new BIFile[files.length];
    for (int i = 0; i < files.length; i++)
    {
      children[i] = child(files[i]);
    }
    return children;
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDirectory.class);
}
