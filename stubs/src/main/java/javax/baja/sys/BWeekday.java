// Stand-in for the host framework's javax.baja.sys.BWeekday (the host is not part of this repository).
package javax.baja.sys;

/** A day of the week; sunday has ordinal 0. */
public final class BWeekday
  extends BFrozenEnum
{
  public static final BWeekday sunday = new BWeekday(0);
  public static final BWeekday monday = new BWeekday(1);
  public static final BWeekday tuesday = new BWeekday(2);
  public static final BWeekday wednesday = new BWeekday(3);
  public static final BWeekday thursday = new BWeekday(4);
  public static final BWeekday friday = new BWeekday(5);
  public static final BWeekday saturday = new BWeekday(6);

  public static final BWeekday DEFAULT = sunday;

  /** The weekday with the ordinal, 0 for sunday. */
  public static BWeekday make(int ordinal)
  {
    return (BWeekday)sunday.getRange().get(ordinal, false);
  }

  private BWeekday(int ordinal) { super(ordinal); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeekday.class);
}
