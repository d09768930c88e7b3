/*
 * Shared helpers for the schedule editors: lexicon lookup, an error dialog, theme brushes,
 * standard icons and millisecond constants.
 */
package com.prirara.nE2Link.ui.schedules;

import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.BIcon;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.util.Lexicon;

/**
 * Utils
 *
 */

class Utils
{
  public static String lex(final String key)
  {
    // The lexicon is loaded on first use from the module of BAbstractSchedule, so keys resolve
    // there and not in this module.
    if(lex == null)
      lex = Lexicon.make(BAbstractSchedule.class);
    
    return lex.getText(key);
  }

  public static void error(final BWidget parent, final Throwable t)
  {
    // The same "ui.error" text is passed for two of the dialog's strings, with the throwable
    // passed last.
    BDialog.error(parent, lex("ui.error"), lex("ui.error"), t);  
  }

  /**
   * Theme brushes are read once, when the class loads, so later theme changes do not reach these
   * fields.
   */
  static final BBrush clrBg = Theme.widget().getWindowBackground();
  static final BBrush clrFg = Theme.widget().getWindowForeground();
  static final BBrush clrSelCurBg = Theme.widget().getSelectionBackground();
  static final BBrush clrSelBg = BBrush.makeSolid(BColor.darkSeaGreen);
  static final BBrush clrSelFg = Theme.widget().getSelectionForeground();
  static final BBrush clrRoBg = BBrush.makeSolid(BColor.lightGray);
  static final BBrush clrIndexEmptyFg = BBrush.makeSolid(BColor.darkGray);

  static final BImage imgAdd = BImage.make(BIcon.std("add.png"));
  static final BImage imgCalendar = BImage.make(BIcon.std("calendar.png"));
  static final BImage imgClock = BImage.make(BIcon.std("clock.png"));
  static final BImage imgDelete = BImage.make(BIcon.std("delete.png"));
  static final BImage imgDown = BImage.make(BIcon.std("arrowDown.png"));
  static final BImage imgEdit = BImage.make(BIcon.std("edit.png"));
  static final BImage imgRename = BImage.make(BIcon.std("rename.png"));
  static final BImage imgProps = BImage.make(BIcon.std("propertySheet.png"));
  static final BImage imgSchedule = BImage.make(BIcon.std("schedule.png"));
  static final BImage imgTrash = BImage.make(BIcon.std("trashCan.png"));
  static final BImage imgUp = BImage.make(BIcon.std("arrowUp.png"));

  /**
   * MILLIS_MIN is 60,000; MILLIS_HOUR is 3,600,000 and MILLIS_DAY is 86,400,000, all within int
   * range.
   */
  static final int MILLIS_MIN = 1000 * 60;
  static final int MILLIS_HOUR = MILLIS_MIN * 60;
  static final int MILLIS_DAY = MILLIS_HOUR * 24;

  /**
   * Package-visible and filled on first use by lex().
   */
  static Lexicon lex;
}
