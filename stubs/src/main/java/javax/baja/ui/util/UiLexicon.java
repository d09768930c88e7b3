// Stand-in for the host framework's javax.baja.ui.util.UiLexicon (the host is not part of this repository).
package javax.baja.ui.util;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BModule;
import javax.baja.sys.Sys;
import javax.baja.ui.BWidget;
import javax.baja.util.Lexicon;

/**
 * The lexicon of a user interface module. The host's own user interface module ships no
 * lexicon here, so bajaui() falls back to the English texts of the keys this module's code
 * reads from it.
 */
public class UiLexicon
  extends Lexicon
{
  /** The lexicon of the host's user interface module (the module of the javax.baja.ui types). */
  public static UiLexicon bajaui()
  {
    return makeUiLexicon(Sys.getModuleForClass(BWidget.class));
  }

  public static UiLexicon makeUiLexicon(BModule module)
  {
    synchronized (lexicons)
    {
      return lexicons.computeIfAbsent(module.getModuleName(), name -> new UiLexicon(module));
    }
  }

  private UiLexicon(BModule module)
  {
    super(module);
    hostModule = module.getModuleName().equals(Sys.getModuleForClass(BWidget.class).getModuleName());
  }

  /** The text for the key; a missing key of the host's module gets its English text. */
  @Override
  public String get(String key, String defaultText)
  {
    String fallback = hostModule ? BAJAUI_TEXTS.get(key) : null;
    return super.get(key, fallback != null ? fallback : defaultText);
  }

  private final boolean hostModule;

  private static final Map<String, UiLexicon> lexicons = new HashMap<>();

  private static final Map<String, String> BAJAUI_TEXTS = Map.of(
    "commands.editTags.label", "Edit Tags",
    "commands.reorder.label", "Reorder",
    "commands.paste.label", "Paste",
    "reorder.title", "Reorder",
    "reorder.up.label", "Up",
    "reorder.down.label", "Down",
    "command.paste.emptyClipboard", "The clipboard is empty.",
    "command.paste.unsupportedFormat", "The clipboard holds nothing that can be pasted here.",
    "invoke.confirm", "Invoke {0}?",
    "invoke.input.error", "Invalid input.");
}
