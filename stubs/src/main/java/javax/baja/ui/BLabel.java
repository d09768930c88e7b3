// Stand-in for the host framework's javax.baja.ui.BLabel (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BAlign;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

/** Text and an optional image shown to the user. */
public class BLabel
  extends BWidget
{
  public static final Property text = newProperty(0, BString.make(""), null);
  public String getText() { return ((BString)get(text)).getString(); }
  public void setText(String v) { set(text, BString.make(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLabel.class);

  public BLabel()
  {
  }

  public BLabel(String text)
  {
    setText(text);
  }

  public BLabel(String text, BHalign halign)
  {
    setText(text);
    this.halign = halign;
  }

  public BLabel(String text, BFont font, BHalign halign)
  {
    setText(text);
    this.font = font;
    this.halign = halign;
  }

  public BLabel(BImage image)
  {
    this.image = image;
  }

  public BLabel(BImage image, String text)
  {
    this.image = image;
    setText(text);
  }

  public BImage getImage() { return image; }
  public void setImage(BImage image) { this.image = image; }

  public void setHalign(BHalign halign) { this.halign = halign; }
  public void setValign(BValign valign) { this.valign = valign; }
  public void setTextToIconAlign(BAlign align) { textToIconAlign = align; }
  public void setBackground(BBrush background) { this.background = background; }

  /**
   * These settings are plain fields in this stub and only setters store them; the framework's
   * BLabel holds them as properties, so here they are not slots of the component.
   */
  private BImage image = BImage.DEFAULT;
  private BFont font = BFont.DEFAULT;
  private BHalign halign = BHalign.center;
  private BValign valign = BValign.center;
  private BAlign textToIconAlign = BAlign.left;
  private BBrush background = BBrush.NULL;
}
