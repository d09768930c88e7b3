// Stand-in for the host framework's javax.baja.file.BAbstractFile (the host is not part of this repository).
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.baja.file.types.text.BJsonFile;
import javax.baja.file.types.text.BXmlFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A file or directory on disk: one under the station's home folder, or one of the module's
 * resources (read where the class path keeps them).
 */
public abstract class BAbstractFile
  extends BObject
  implements BIFile
{
  /** The object for a file on disk: a directory, a JSON file, an XML file or a data file. */
  static BAbstractFile make(File file, FilePath filePath, BOrd ordInSpace)
  {
    if (file.isDirectory())
    {
      return new BDirectory(file, filePath, ordInSpace);
    }
    String name = file.getName().toLowerCase();
    if (name.endsWith(".json"))
    {
      return new BJsonFile(file, filePath, ordInSpace);
    }
    if (name.endsWith(".xml"))
    {
      return new BXmlFile(file, filePath, ordInSpace);
    }
    return new BDataFile(file, filePath, ordInSpace);
  }

  protected BAbstractFile(File file, FilePath filePath, BOrd ordInSpace)
  {
    this.file = file;
    this.filePath = filePath;
    this.ordInSpace = ordInSpace;
  }

  @Override
  public String getFileName() { return file.getName(); }

  @Override
  public String getExtension()
  {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  @Override
  public boolean isDirectory() { return file.isDirectory(); }

  @Override
  public FilePath getFilePath() { return filePath; }

  @Override
  public String toPathString() { return filePath.toString(); }

  @Override
  public BFileSystem getFileSpace() { return BFileSystem.INSTANCE; }

  @Override
  public BOrd getOrdInSpace() { return ordInSpace; }

  /** The ord of the file from this host: "local:" and its ord in its space. */
  @Override
  public BOrd getAbsoluteOrd()
  {
    return BOrd.make(BOrd.make("local:"), ordInSpace);
  }

  @Override
  public byte[] read() throws IOException
  {
    return Files.readAllBytes(file.toPath());
  }

  @Override
  public InputStream getInputStream() throws IOException
  {
    return new FileInputStream(file);
  }

  @Override
  public OutputStream getOutputStream() throws IOException
  {
    return new FileOutputStream(file);
  }

  /** Deletes the file, or the directory with everything in it. */
  @Override
  public void delete() throws IOException
  {
    BFileSystem.deleteRecursively(file);
  }

  /** The object for a file named name in this directory. */
  BAbstractFile child(File childFile)
  {
    String body = filePath.getBody();
    String childBody = body.isEmpty() || body.endsWith("/") || body.equals("^") ? body + childFile.getName() : body + "/" + childFile.getName();
    String ord = ordInSpace.toString();
    BOrd childOrd = ord.startsWith("module:") ? BOrd.make(ord + "/" + childFile.getName()) : BOrd.make(new FilePath(childBody));
    return make(childFile, new FilePath(childBody), childOrd);
  }

  File getLocalFile() { return file; }

  @Override
  public String toString() { return ordInSpace.toString(); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractFile.class);

  private final File file;
  private final FilePath filePath;
  private final BOrd ordInSpace;
}
