// Stand-in for the host framework's javax.baja.sys.LocalizableRuntimeException (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.util.Lexicon;

/** An unchecked error whose message is a lexicon entry of a module, with arguments. */
public class LocalizableRuntimeException
  extends BajaRuntimeException
{
  public LocalizableRuntimeException(String moduleName, String key)
  {
    this(moduleName, key, null, null);
  }

  public LocalizableRuntimeException(String moduleName, String key, Throwable cause)
  {
    this(moduleName, key, null, cause);
  }

  public LocalizableRuntimeException(String moduleName, String key, Object[] args)
  {
    this(moduleName, key, args, null);
  }

  public LocalizableRuntimeException(String moduleName, String key, Object[] args, Throwable cause)
  {
    super(key, cause);
    this.moduleName = moduleName;
    this.key = key;
    this.args = args == null ? new Object[0] : args;
  }

  /** The lexicon text of the key with the arguments filled in. */
  @Override
  public String getLocalizedMessage()
  {
    return Lexicon.make(moduleName).getText(key, args);
  }

  @Override
  public String getMessage()
  {
    return getLocalizedMessage();
  }

  String getModuleName() { return moduleName; }

  String getKey() { return key; }

  private final String moduleName;
  private final String key;
  private final Object[] args;
}
