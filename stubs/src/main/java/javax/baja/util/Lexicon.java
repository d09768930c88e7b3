// Stand-in for the host framework's javax.baja.util.Lexicon (the host is not part of this repository).
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

/**
 * The localized texts of one module, read from the classpath resource
 * {@code lexicon/<module>.lexicon}, a properties-style file of {@code key=text} lines.
 * A module that ships no such file has an empty lexicon.
 */
public class Lexicon
{
  public static Lexicon make(String moduleName)
  {
    return make(moduleName, (Context)null);
  }

  public static Lexicon make(String moduleName, Context context)
  {
    return make(Sys.getModule(moduleName), context);
  }

  public static Lexicon make(Class<?> cls)
  {
    return make(Sys.getModuleForClass(cls), (Context)null);
  }

  /** The module's lexicon; there is one lexicon file per module, whatever the language. */
  public static Lexicon make(BModule module, String languageTag)
  {
    // This stub ignores languageTag and keeps one lexicon per module, unlike the framework, which
    // gives the lexicon of the requested language.
    return make(module, (Context)null);
  }

  public static Lexicon make(BModule module, Context context)
  {
    synchronized (cache)
    {
      Lexicon lexicon = cache.get(module.getModuleName());
      if (lexicon == null)
      {
        lexicon = new Lexicon(module);
        cache.put(module.getModuleName(), lexicon);
      }
      return lexicon;
    }
  }

  protected Lexicon(BModule module)
  {
    this.module = module;
    String resource = "lexicon/" + module.getModuleName() + ".lexicon";
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(resource))
    {
      if (in != null)
      {
        texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      }
    }
    catch (IOException e)
    {
      LOGGER.log(Level.WARNING, "Cannot read lexicon " + resource, e);
    }
  }

  /** The text for the key, or the key itself when the lexicon has no such entry. */
  public String get(String key)
  {
    return get(key, key);
  }

  /** The text for the key, or the given default when the lexicon has no such entry. */
  public String get(String key, String defaultText)
  {
    return texts.getProperty(key, defaultText);
  }

  /** The text for the key with each {@code {n}} replaced by the n-th argument. */
  public String getText(String key, Object... args)
  {
    String text = get(key);
    for (int i = 0; args != null && i < args.length; i++)
    {
      text = text.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return text;
  }

  public final BModule module;

  private final Properties texts = new Properties();

  private static final Map<String, Lexicon> cache = new HashMap<>();
  private static final Logger LOGGER = Logger.getLogger("baja.lexicon");
}
