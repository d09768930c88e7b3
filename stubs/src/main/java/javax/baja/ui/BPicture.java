// Stand-in for the host framework's javax.baja.ui.BPicture (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A widget that shows an image. */
public class BPicture
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPicture.class);

  public BImage getImage() { return image; }
  public void setImage(BImage image) { this.image = image; }

  private BImage image = BImage.DEFAULT;
}
