// Stand-in for the host framework's javax.baja.ui.BDialog (the host is not part of this repository).
package javax.baja.ui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Logger;

import javax.baja.gx.BImage;
import javax.baja.gx.IRectGeom;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BWindowEvent;

import com.tridium.ui.BOptionDialog;

/**
 * A window opened over an owner widget. There is no screen and no user: open() shows the
 * dialog to the next headless answer (queued by a shell or a test with addHeadlessAnswer),
 * which may fill in the content and press a button; a dialog still showing after that is
 * closed as when the user closes the window. With no answer queued the dialog is closed that
 * way at once, which for the message dialogs of the static methods means CANCEL.
 * The dialog keeps its title and content widget, so it can be printed.
 */
public class BDialog
  extends BWidgetShell
{
  public static final Property title = newProperty(0, BString.make(""), null);
  public String getTitle() { return ((BString)get(title)).getString(); }
  public void setTitle(String v) { set(title, BString.make(v), null); }

  public static final Property content = newProperty(0, new BNullWidget(), null);
  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget v) { set(content, v == null ? new BNullWidget() : v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDialog.class);

  /** Buttons of a message dialog, combined with |, and what open returns for each. */
  public static final int OK = 0x01;
  public static final int CANCEL = 0x02;
  public static final int OK_CANCEL = OK | CANCEL;
  public static final int YES = 0x04;
  public static final int NO = 0x08;

  public static final BImage INFO_ICON = BImage.make("module://icons/x32/info.png");
  public static final BImage WARNING_ICON = BImage.make("module://icons/x32/warning.png");
  public static final BImage QUESTION_ICON = BImage.make("module://icons/x32/question.png");
  public static final BImage ERROR_ICON = BImage.make("module://icons/x32/error.png");

  public BDialog()
  {
  }

  public BDialog(BWidget owner, String title, boolean modal)
  {
    this.owner = owner;
    this.modal = modal;
    setTitle(title);
  }

  public BDialog(BWidget owner, String title, boolean modal, BWidget content)
  {
    this(owner, title, modal);
    setContent(content);
  }

  /** The widget the dialog was opened over, or null. */
  public BWidget getOwner() { return owner; }

  /** The button pressed by the Enter key, or null; dialogs with their own buttons say which. */
  public BButton getDefaultButton() { return null; }

////////////////////////////////////////////////////////////////
// Bounds
////////////////////////////////////////////////////////////////

  /** Sizes the dialog to its preferred size and centers it over its owner. */
  public void setBoundsCenteredOnOwner()
  {
    setScreenSizeToPreferredSize();
    double ownerX = owner == null ? 0 : owner.getX();
    double ownerY = owner == null ? 0 : owner.getY();
    double ownerWidth = owner == null ? 0 : owner.getWidth();
    double ownerHeight = owner == null ? 0 : owner.getHeight();
    setBounds(ownerX + (ownerWidth - getWidth()) / 2, ownerY + (ownerHeight - getHeight()) / 2, getWidth(), getHeight());
  }

  public void setScreenSizeToPreferredSize()
  {
    computePreferredSize();
    setSize(getPreferredWidth(), getPreferredHeight());
  }

  public void setScreenBounds(double x, double y, double width, double height)
  {
    setBounds(x, y, width, height);
  }

  /** The dialog's bounds on the screen. */
  public IRectGeom getScreenBounds()
  {
    final double x = getX();
    final double y = getY();
    final double width = getWidth();
    final double height = getHeight();
    return new IRectGeom()
    {
      public double x() { return x; }
      public double y() { return y; }
      public double width() { return width; }
      public double height() { return height; }
    };
  }

////////////////////////////////////////////////////////////////
// Open and close
////////////////////////////////////////////////////////////////

  /**
   * Shows the dialog: it is showing until closed. The next queued headless answer (or the
   * default answer) acts on it; when it is still showing after that, windowClosing is called
   * as when the user closes the window.
   */
  public void open()
  {
    synchronized (this)
    {
      showing = true;
    }
    HeadlessAnswer answer;
    synchronized (BDialog.class)
    {
      lastOpened = this;
      answer = headlessAnswers.isEmpty() ? defaultAnswer : headlessAnswers.removeFirst();
    }
    LOG.fine(() -> "dialog \"" + getTitle() + "\" opened");
    if (answer != null) answer.answer(this);
    // Unlike the framework's dialog, which shows a window and, when modal, waits for the user,
    // this open never waits: a dialog still showing after its answer is closed here before open
    // returns.
    if (isShowing()) windowClosing(new BWindowEvent(BWindowEvent.WINDOW_CLOSING, this));
  }

  /** Opens the dialog at the given bounds. */
  public void open(double x, double y, double width, double height)
  {
    setBounds(x, y, width, height);
    open();
  }

  public synchronized boolean isShowing() { return showing; }

  /** A dialog's widgets run while it is showing. */
  @Override
  public boolean isRunning()
  {
    return isShowing() || super.isRunning();
  }

  public synchronized void close()
  {
    showing = false;
  }

  /** The user closes the window: the dialog closes. */
  public void windowClosing(BWindowEvent event)
  {
    close();
  }

  /** The user pressed Escape: as when the window is closed. */
  public void handleEscape()
  {
    windowClosing(new BWindowEvent(BWindowEvent.WINDOW_CLOSING, this));
  }

  /**
   * Presses the enabled button of the dialog's widget tree whose text is the given text
   * (ignoring case); returns false when there is none. Used by headless answers.
   */
  public boolean pressButton(String text)
  {
    BAbstractButton button = findButton(this, text);
    if (button == null) return false;
    button.press();
    return true;
  }

  private static BAbstractButton findButton(BWidget widget, String text)
  {
    for (BWidget kid : widget.getChildWidgets())
    {
      if (kid instanceof BAbstractButton && kid.isEnabled() && ((BAbstractButton)kid).getText().equalsIgnoreCase(text))
      {
        return (BAbstractButton)kid;
      }
      BAbstractButton found = findButton(kid, text);
      if (found != null) return found;
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// Headless answers
////////////////////////////////////////////////////////////////

  /** What stands in for the user when a dialog opens. */
  public interface HeadlessAnswer
  {
    /** Acts on the open dialog: fills its fields, presses a button. */
    void answer(BDialog dialog);
  }

  /** Queues an answer for the next dialog that opens. */
  public static synchronized void addHeadlessAnswer(HeadlessAnswer answer)
  {
    headlessAnswers.addLast(answer);
  }

  /** Queues pressing the button with the given text ("OK", "Cancel", "Yes", "No"...) in the next dialog. */
  public static void addHeadlessAnswer(String buttonText)
  {
    addHeadlessAnswer(dialog -> dialog.pressButton(buttonText));
  }

  /** The answer for dialogs that open when none is queued; null (the default) closes them. */
  public static synchronized void setDefaultHeadlessAnswer(HeadlessAnswer answer)
  {
    defaultAnswer = answer;
  }

  /** The dialog opened last, or null. */
  public static synchronized BDialog getLastOpened()
  {
    return lastOpened;
  }

////////////////////////////////////////////////////////////////
// Message dialogs
////////////////////////////////////////////////////////////////

  /**
   * Opens a dialog showing the content (a widget, or text shown in a label) with the given
   * buttons; returns the button pressed, CANCEL when the window was closed.
   */
  public static int open(BWidget owner, String title, Object content, int buttons)
  {
    return open(owner, title, content, buttons, null);
  }

  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon)
  {
    return showMessage(owner, title, content, buttons, icon, null);
  }

  public static void error(BWidget owner, String message)
  {
    error(owner, "Error", message);
  }

  public static void error(BWidget owner, String title, String message)
  {
    showMessage(owner, title, message, OK, ERROR_ICON, null);
  }

  /** An error with the exception's stack trace as details. */
  public static void error(BWidget owner, String title, String message, Throwable exception)
  {
    StringWriter trace = new StringWriter();
    if (exception != null) exception.printStackTrace(new PrintWriter(trace));
    showMessage(owner, title, message, OK, ERROR_ICON, trace.toString());
  }

  public static void info(BWidget owner, String message)
  {
    info(owner, "Information", message);
  }

  public static void info(BWidget owner, String title, String message)
  {
    showMessage(owner, title, message, OK, INFO_ICON, null);
  }

  /** Asks a yes/no question; returns YES, NO, or CANCEL when the window was closed. */
  public static int confirm(BWidget owner, String message)
  {
    return confirm(owner, "Confirm", message);
  }

  public static int confirm(BWidget owner, String title, String message)
  {
    return confirm(owner, title, message, YES | NO);
  }

  public static int confirm(BWidget owner, String title, String message, int buttons)
  {
    return showMessage(owner, title, message, buttons, QUESTION_ICON, null);
  }

  private static int showMessage(BWidget owner, String title, Object content, int buttons, BImage icon, String details)
  {
    LOG.info(() -> "dialog \"" + title + "\": " + (content instanceof BWidget ? ((BWidget)content).getType().toString() : content));
    BWidget widget = content instanceof BWidget ? (BWidget)content : new BLabel(String.valueOf(content));
    // a content shown before (a dialog opened again after a bad input) leaves its closed dialog
    if (widget.getParent() instanceof BComponent)
    {
      BComponent oldParent = (BComponent)widget.getParent();
      Property slot = widget.getPropertyInParent();
      if (slot.isFrozen())
      {
        oldParent.set(slot, new BNullWidget());
      }
      else
      {
        oldParent.remove(slot);
      }
    }
    BOptionDialog dialog = new BOptionDialog(owner, title, widget, buttons, icon, details);
    dialog.setBoundsCenteredOnOwner();
    dialog.open();
    return dialog.getResult();
  }

  private static final Logger LOG = Logger.getLogger("ui.dialog");

  private static final Deque<HeadlessAnswer> headlessAnswers = new ArrayDeque<>();
  private static HeadlessAnswer defaultAnswer;
  private static BDialog lastOpened;

  private BWidget owner;
  private boolean modal = true;
  private boolean showing;
}
