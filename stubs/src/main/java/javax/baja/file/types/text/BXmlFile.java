// Stand-in for the host framework's javax.baja.file.types.text.BXmlFile (the host is not part of this repository).
package javax.baja.file.types.text;

import java.io.File;

import javax.baja.file.BDataFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A ".xml" file. */
public class BXmlFile
  extends BDataFile
{
  public BXmlFile(File file, FilePath filePath, BOrd ordInSpace)
  {
    super(file, filePath, ordInSpace);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BXmlFile.class);
}
