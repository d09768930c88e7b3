/*
 * Draws the time labels of a BNanoDaySlider in a column beside it. The preferred width fits the
 * widest label plus the left and right margins, and the preferred height matches the slider's. In
 * paint, each label is placed at the slider's y for its time and right-aligned at the column's
 * right margin.
 */
package com.prirara.nE2Link.ui.schedules;

import javax.baja.gx.Graphics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

@NiagaraType
public class BNanoSliderLabels
  extends BWidget
{
  //////////////////////////////////////////////////////////////////////////
  // Factories
  //////////////////////////////////////////////////////////////////////////

  public BNanoSliderLabels(BNanoDaySlider slider, double left, double right)
  {
    this.slider    = slider;
    this.left      = left;
    this.right     = right;
  }

  //////////////////////////////////////////////////////////////////////////
  // BWidget
  //////////////////////////////////////////////////////////////////////////

  public void computePreferredSize()
  {
    // The width is the maximum over all unit lines of label width + left + right; for example, a
    // widest label of 30 with left 2 and right 4 gives 36.
    int[] lines = slider.unitLines;

    double pw = 0;
    for (int i=lines.length; --i>=0; )
    {
      int time = lines[i];
      String label = slider.getUnitLabel(time);
      pw = Math.max(pw, BNanoDaySlider.font.width(label) + left + right);
    }

    // The slider's size is computed first so that its preferred height is current before it is
    // copied.
    slider.computePreferredSize();
    double ph = slider.getPreferredHeight();

    setPreferredSize(pw, ph);
  }

  public void paint(Graphics g)
  {
    int[] lines = slider.unitLines;

    g.setBrush(BNanoDaySlider.widgetTheme.getTextBrush());
    g.setFont(BNanoDaySlider.font);
    // The brush and font are set before this check, so with no unit lines nothing is drawn.
    if (lines == null) return;
    double h     = getHeight();
    double w     = getWidth(); 
    // diff is how much taller this widget is than the slider, and half of it is added so the
    // labels line up when the column is taller. For example, heights 220 and 200 give an offset of
    // max descent + 10.
    double diff  = h - slider.getHeight();
    double x     = getX() + w - right;
    double offset = BNanoDaySlider.font.getMaxDescent() + diff/2.0;
    for (int i=lines.length; --i>=0; )
    {
      int time = lines[i];
      double y = slider.nanoUnitToY(time); 
      String label = slider.getUnitLabel(time);
      // Drawing at x minus the label's width puts its right edge at x.
      g.drawString(label, x-BNanoDaySlider.font.width(label), y + offset + 10);  // Shift the text by adding an offset to the Y coordinate 
    }    
  }
  
  //////////////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////////////
    
  private double left = 0;
  private double right = 0;  
  private BNanoDaySlider slider;
  
////////////////////////////////////////////////////////////////
//Type
////////////////////////////////////////////////////////////////

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BNanoSliderLabels.class);  
  
}
