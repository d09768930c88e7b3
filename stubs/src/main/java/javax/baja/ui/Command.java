// Stand-in for the host framework's javax.baja.ui.Command (the host is not part of this repository).
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.gx.BImage;
import javax.baja.sys.BComponent;
import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;

/**
 * An operation a user can run from a button or a menu item. It keeps its owner widget, label,
 * icon and enabled state; invoke() runs doInvoke() when enabled. The buttons and menu items
 * that show the command follow its enabled state.
 */
public class Command
{
  public Command(BWidget owner, String label)
  {
    this.owner = owner;
    this.label = label;
    this.name = label;
  }

  public Command(BWidget owner, String label, BImage icon, BAccelerator accelerator, String description)
  {
    this(owner, label);
    this.icon = icon;
    this.accelerator = accelerator;
    this.description = description;
  }

  /** The label and icon are the module lexicon's "keyBase.label" and "keyBase.icon". */
  public Command(BWidget owner, BModule lexiconModule, String keyBase)
  {
    this(owner, UiLexicon.makeUiLexicon(lexiconModule), keyBase);
  }

  /** The label and icon are the lexicon's "keyBase.label" and "keyBase.icon". */
  public Command(BWidget owner, Lexicon lexicon, String keyBase)
  {
    this(owner, lexicon.get(keyBase + ".label"));
    name = keyBase;
    String iconOrd = lexicon.get(keyBase + ".icon", null);
    if (iconOrd != null) icon = BImage.make(iconOrd);
  }

  public BWidget getOwner() { return owner; }

  /** The shell of the owner widget, or null. */
  public BWidgetShell getShell()
  {
    return owner == null ? null : owner.getShell();
  }

  /** The command's name: the lexicon key base it was made with, else its label. */
  public String getName() { return name; }

  public String getLabel() { return label; }

  public BImage getIcon() { return icon; }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    for (BWidget widget : widgets()) widget.setEnabled(enabled);
  }

  /**
   * Runs the command if it is enabled, as the user: through the user's session (see
   * BComponent.reorder). An exception from doInvoke() is logged and shown in an error dialog, as
   * the shell does; the result is then null.
   */
  public CommandArtifact invoke()
  {
    if (!enabled) return null;
    Context outer = BComponent.USER_SESSION.get();
    BComponent.USER_SESSION.set(Context.NULL);
    try
    {
      return doInvoke();
    }
    catch (Exception e)
    {
      LOG.log(Level.WARNING, "Command \"" + label + "\" failed", e);
      BDialog.error(owner, label, String.valueOf(e.getMessage()), e);
      return null;
    }
    finally
    {
      BComponent.USER_SESSION.set(outer);
    }
  }

  /** Does the work; subclasses override it. */
  public CommandArtifact doInvoke()
    throws Exception
  {
    return null;
  }

  @Override
  public String toString() { return label; }

  /** Called by a button or menu item that shows this command. */
  void addWidget(BWidget widget)
  {
    synchronized (this)
    {
      boundWidgets.add(widget);
    }
    widget.setEnabled(enabled);
  }

  synchronized BWidget[] widgets()
  {
    return boundWidgets.toArray(new BWidget[0]);
  }

  private static final Logger LOG = Logger.getLogger("ui.command");

  private final BWidget owner;
  private final String label;
  private String name;
  protected BImage icon;
  private BAccelerator accelerator;
  private String description;
  private boolean enabled = true;
  private final List<BWidget> boundWidgets = new ArrayList<>();
}
