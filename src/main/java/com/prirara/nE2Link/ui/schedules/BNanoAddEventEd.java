/*
 * Builds a dialog widget for entering one schedule event's output value and its start and end
 * times, with an output editor chosen from the owning BNanoSchedule's schedule type. The
 * constructor finds that schedule three parents above the given day schedule and creates the
 * matching output editor from the schedule's facets and default output. It then lays out the
 * value, start and end editors into the content property. The caller reads the entries back
 * through getStartFE, getFinishFE and getEffectiveValue, which use the same type ordinal to
 * convert the output editor's value.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.tridium.schedule.ui.BFixedRangeEnumFE;
import com.tridium.schedule.ui.BTimeWidget;
import com.tridium.workbench.util.FloatingPointHelper;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BDaySchedule;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Editor for the value, start time and end time of a new schedule event.
 */
@NiagaraType
@NiagaraProperty(
  name = "content",
  type = "BWidget",
  defaultValue = "new BLabel(\"\")"
)
public class BNanoAddEventEd
  extends BWidget
{
  // /////////////////////////////////////////////////////////////////////////
  // Properties
  // /////////////////////////////////////////////////////////////////////////

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  // ------------------------------------------------------------------------
  // Property "content"
  // ------------------------------------------------------------------------
  
  /**
   * Slot for the {@code content} property.
   * @see #getContent
   * @see #setContent
   */
  public static final Property content = newProperty(0, new BLabel(""), null);
  
  /**
   * Get the {@code content} property.
   * @see #content
   */
  public BWidget getContent() { return (BWidget)get(content); }
  
  /**
   * Set the {@code content} property.
   * @see #content
   */
  public void setContent(BWidget v) { set(content, v, null); }
  
  //endregion Property "content"

  //region Type

  @Override 
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoAddEventEd.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  /**
   * Constructor
   */
  public BNanoAddEventEd(BDaySchedule schedule, BTime start, BTime finish)
  {
    // The day schedule is kept as given, and the owning BNanoSchedule below is reached from it by
    // three getParent calls, so a day schedule outside that hierarchy fails here with a cast or
    // null error.
    daySchedule = schedule;
    startFE = new BTimeWidget();
    startFE.loadValue(start);
    finishFE = new BTimeWidget();
    finishFE.loadValue(finish);
    
    // Only ordinals 0 to 2 build a layout; any other ordinal clears ok, so the content keeps its
    // default empty label and outputFE stays null.
    boolean ok = true;
    nanoSchedule = (BNanoSchedule) schedule.getParent().getParent().getParent();
    // Schedule type ordinals: 0 = numeric, 1 = boolean, 2 = enum
    switch(nanoSchedule.getScheduleType().getOrdinal())
    {
      case 0:
        outputFE = makeValueFE(new BStatusNumeric(), nanoSchedule.getFacets());
        // The numeric helper is built from the default output value turned into text, and
        // getEffectiveValue later uses it to parse and check what the user typed.
        floatingPointHelper = FloatingPointHelper.makeFor(BDouble.make(String.valueOf(nanoSchedule.getDefaultOutput().getValueValue())), null);
        outputFE.loadValue(nanoSchedule.getDefaultOutput().getValueValue(), new BasicContext(Context.NULL, nanoSchedule.getFacets()));
        break;
      case 1:
        outputFE = makeValueFE(new BStatusBoolean(), nanoSchedule.getFacets());
        boolean defaultValue = ((BDynamicChoice) nanoSchedule.getDefaultOutput().getValueValue()).getKeyAsBoolean() != BBoolean.TRUE;
        outputFE.loadValue(BBoolean.make(defaultValue), new BasicContext(Context.NULL, nanoSchedule.getFacets()));
        break;
      case 2:
        outputFE = makeValueFE(new BStatusEnum(), nanoSchedule.getFacets());
        int defaultValue2 = ((BDynamicChoice) nanoSchedule.getDefaultOutput().getValueValue()).getKeyAsNumber().getInt();
        outputFE.loadValue(BDynamicEnum.make(defaultValue2), new BasicContext(Context.NULL, nanoSchedule.getFacets()));
        break;
      default:
        ok = false;
    }
    if(ok) 
    {
      // Single-column grid, so the value label sits directly above the output editor.
      BGridPane valueGP = new BGridPane(1);
      valueGP.setValign(BValign.center);
      valueGP.setHalign(BHalign.left);
      valueGP.add(null, new BLabel(lex.get("NanoScheduler.value")));
      valueGP.add(null, outputFE);
      
      // Two columns filled row by row: the start and end labels go in the first row and the two
      // time editors in the second, so each label sits above its editor.
      BGridPane startFinishGP = new BGridPane(2);
      startFinishGP.setColumnGap(30);
      startFinishGP.setValign(BValign.center);
      startFinishGP.setHalign(BHalign.left);
      startFinishGP.add(null, new BLabel(lex.get("NanoScheduler.start")));
      startFinishGP.add(null, new BLabel(lex.get("NanoScheduler.end")));
      startFinishGP.add(null, startFE);
      startFinishGP.add(null, finishFE);
      
      BGridPane content = new BGridPane(1);
      content.add("value", valueGP);
      content.add("startFinish", startFinishGP);
      
      setContent(content);
    }
  }
  
  /**
   * The widget asks for exactly the content's preferred size, so the dialog sizes itself to the
   * built grid.
   */
  public void computePreferredSize()
  {
    BWidget c = getContent();
    c.computePreferredSize();
    setPreferredSize(c.getPreferredWidth(), c.getPreferredHeight());
  }

  public void doLayout(BWidget[] kids)
  {
    // The content fills the whole widget, with no margin.
    getContent().setBounds(0, 0, getWidth(), getHeight());
  }
  
  /**
   * For an enum value, the facets' range slot replaces the value's own range when present; a
   * non-empty range gives a fixed-range enum editor. Every other case, including an enum with an
   * empty or missing range, falls back to the editor registered for the value type under the same
   * facets.
   */
  private BWbFieldEditor makeValueFE(BStatusValue statusValue, BFacets facets)
  {
    if (statusValue instanceof BStatusEnum) 
    {
      BEnum val = (BEnum) statusValue.getValueValue();
      
      BEnumRange range = val.getRange();
      
      if (facets != null) 
      {
        BEnumRange facetsRange = (BEnumRange)facets.get("range");
        if (facetsRange != null) range = facetsRange;
      }
      if ((range != null) && (range.getOrdinals().length > 0)) 
      {
        return new BFixedRangeEnumFE();
      }
    }
    return BWbFieldEditor.makeFor(statusValue.getValueValue(), new BasicContext(Context.NULL, facets));
  }
  
  /**
   * Return the entered Start ordinal time
   * @return BTime
   */
  public BTime getStartFE() 
  throws Exception 
  {  
    // Any error from the time editor's save propagates to the caller, as the throws clause allows.
    return (BTime)startFE.saveValue();  
  }
  
  /**
   * Return the entered Finish ordinal time
   * @return BTime
   */
  public BTime getFinishFE()
  throws Exception 
  {
    return (BTime) finishFE.saveValue();
  }
  
  /**
   * Return the entered value based on the corresponding FieldEditor type
   * @return BStatusValue
   */
  public BStatusValue getEffectiveValue() 
  throws Exception
  {
    BStatusValue effectiveValue = null;
    // Uses the same type ordinals as the constructor, so the cast in each case matches the editor
    // built there; for any other ordinal the method returns null.
    switch(nanoSchedule.getScheduleType().getOrdinal())
    {
      case 0:
        // The saved value goes through its string form to the helper, so a saved 21.5 becomes
        // "21.5" before it is parsed into a numeric status with ok status.
        effectiveValue = new BStatusNumeric(floatingPointHelper.parseAndValidate(String.valueOf(outputFE.saveValue())), BStatus.ok);
        break;
      case 1:
        effectiveValue = new BStatusBoolean(((BBoolean)outputFE.saveValue()).getBoolean(), BStatus.ok);
        break;
      case 2:
        effectiveValue = new BStatusEnum(((BEnum)outputFE.saveValue()).getEnum(), BStatus.ok);
        break;
    }
    return effectiveValue;
  }
  
  /**
   * Field initializers run before the constructor body, so the lexicon is already available when
   * the constructor builds its labels.
   */
  private final Lexicon lex = getLexicon();
  BWbFieldEditor startFE;
  BWbFieldEditor finishFE;
  BWbFieldEditor outputFE;
  BDaySchedule daySchedule;
  BNanoSchedule nanoSchedule;
  FloatingPointHelper floatingPointHelper;
}
