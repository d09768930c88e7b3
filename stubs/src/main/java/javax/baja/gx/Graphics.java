// Stand-in for the host framework's javax.baja.gx.Graphics (the host is not part of this repository).
package javax.baja.gx;

/** A drawing surface handed to paint methods. Nothing is drawn without a screen. */
public interface Graphics
{
  void setBrush(BBrush brush);

  void setFont(BFont font);

  void fillRect(double x, double y, double width, double height);

  void strokeLine(double x1, double y1, double x2, double y2);

  void drawString(String text, double x, double y);

  void drawImage(BImage image, double x, double y);

  void clip(double x, double y, double width, double height);

  /** Saves the current brush, font and clip. */
  void push();

  /** Restores what the matching push saved. */
  void pop();
}
