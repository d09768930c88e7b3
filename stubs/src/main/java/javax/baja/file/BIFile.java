// Stand-in for the host framework's javax.baja.file.BIFile (the host is not part of this repository).
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.naming.BOrd;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A file or a directory. */
public interface BIFile
  extends BInterface
{
  Type TYPE = Sys.loadType(BIFile.class);

  /** The name with its extension. */
  String getFileName();

  /** The extension without its dot, "" when there is none. */
  String getExtension();

  boolean isDirectory();

  FilePath getFilePath();

  /** The file's path as ord text ("file:^..."). */
  String toPathString();

  BFileSystem getFileSpace();

  /** The ord of the file within its space ("file:^..." or "module://..."). */
  BOrd getOrdInSpace();

  BOrd getAbsoluteOrd();

  byte[] read() throws IOException;

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  void delete() throws IOException;
}
