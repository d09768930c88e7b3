// Stand-in for the host framework's javax.baja.schedule.BEnumSetSchedule (the host is not part of this repository).
package javax.baja.schedule;

import java.util.Arrays;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BEnumSet;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A schedule that is effective on a set of values of one calendar field (months, weekdays, days
 * of the month...), each value an ordinal between getMin() and getMax(). An empty set is
 * effective or not as effectiveWhenEmpty says.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "set", type = "BEnumSet", defaultValue = "BEnumSet.DEFAULT"),
  @NiagaraProperty(name = "effectiveWhenEmpty", type = "boolean", defaultValue = "false"),
  @NiagaraProperty(name = "singleSelection", type = "boolean", defaultValue = "false")
})
public abstract class BEnumSetSchedule
  extends BAbstractSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "set"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code set} property.
   * The ordinals on which the schedule is effective.
   * @see #getSet
   */
  public static final Property set = newProperty(0, BEnumSet.DEFAULT, null);

  /**
   * Get the {@code set} property.
   * @see #set
   */
  public BEnumSet getSet() { return (BEnumSet)get(set); }

////////////////////////////////////////////////////////////////
// Property "effectiveWhenEmpty"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code effectiveWhenEmpty} property.
   * @see #getEffectiveWhenEmpty
   */
  public static final Property effectiveWhenEmpty = newProperty(0, false, null);

  /**
   * Get the {@code effectiveWhenEmpty} property.
   * @see #effectiveWhenEmpty
   */
  public boolean getEffectiveWhenEmpty() { return getBoolean(effectiveWhenEmpty); }

////////////////////////////////////////////////////////////////
// Property "singleSelection"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code singleSelection} property.
   * When true the set is meant to hold one value at most.
   * @see #getSingleSelection
   */
  public static final Property singleSelection = newProperty(0, false, null);

  /**
   * Get the {@code singleSelection} property.
   * @see #singleSelection
   */
  public boolean getSingleSelection() { return getBoolean(singleSelection); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumSetSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** Sets effectiveWhenEmpty and returns this schedule, for use in property defaults. */
  public BEnumSetSchedule initEffectiveWhenEmpty(boolean value)
  {
    setBoolean(effectiveWhenEmpty, value, null);
    return this;
  }

  /** Sets singleSelection and returns this schedule, for use in property defaults. */
  public BEnumSetSchedule initSingleSelection(boolean value)
  {
    setBoolean(singleSelection, value, null);
    return this;
  }

  /** The smallest ordinal of the field. */
  public abstract int getMin();

  /** The largest ordinal of the field. */
  public abstract int getMax();

  /** Adds an ordinal to the set. */
  public void add(int ordinal)
  {
    int[] ordinals = getSet().getOrdinals();
    if (Arrays.stream(ordinals).anyMatch(o -> o == ordinal))
    {
      return;
    }
    int[] added = Arrays.copyOf(ordinals, ordinals.length + 1);
    added[ordinals.length] = ordinal;
    Arrays.sort(added);
    set(set, BEnumSet.make(added), null);
  }

  /** Empties the set. */
  public void clear()
  {
    set(set, BEnumSet.make(new int[0]), null);
  }

  public boolean isEmpty()
  {
    return getSet().getOrdinals().length == 0;
  }

  /** The smallest ordinal in the set, -1 when it is empty. */
  public int first()
  {
    int[] ordinals = getSet().getOrdinals();
    return ordinals.length == 0 ? -1 : Arrays.stream(ordinals).min().getAsInt();
  }

  /** True when the schedule is effective on the given ordinal. */
  public boolean isEffective(int ordinal)
  {
    if (getAlwaysEffective())
    {
      return true;
    }
    if (isEmpty())
    {
      return getEffectiveWhenEmpty();
    }
    return Arrays.stream(getSet().getOrdinals()).anyMatch(o -> o == ordinal);
  }

  /** True when the schedule is effective whatever the value of the field. */
  public boolean isAlwaysEffective()
  {
    return getAlwaysEffective() || (isEmpty() && getEffectiveWhenEmpty());
  }

  /** True when the schedule is effective on no value of the field. */
  public boolean isNeverEffective()
  {
    return !getAlwaysEffective() && isEmpty() && !getEffectiveWhenEmpty();
  }
}
