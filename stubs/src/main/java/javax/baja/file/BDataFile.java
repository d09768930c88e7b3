// Stand-in for the host framework's javax.baja.file.BDataFile (the host is not part of this repository).
package javax.baja.file;

import java.io.File;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A file of any kind that has no type of its own. */
public class BDataFile
  extends BAbstractFile
{
  public BDataFile(File file, FilePath filePath, BOrd ordInSpace)
  {
    super(file, filePath, ordInSpace);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDataFile.class);
}
