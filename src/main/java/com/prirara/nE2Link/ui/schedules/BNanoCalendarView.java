package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoConfig;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoScheduleChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.tridium.schedule.ui.BCompositeEd;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.sys.Action;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

/**
 * Calendar View (Editor)
 *
 */
@NiagaraType(
  agent = @AgentOn(
    types = { "nE2Link:NanoComponent" },
    defaultAgent = AgentOn.Preference.PREFERRED
  )
)
/*
Use to edit a NanoSchedule.
*/
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
@NiagaraAction(
  name = "scheduleModified"
)
public class BNanoCalendarView
  extends BNanoAbstractScheduleView
{
  //region Action "scheduleModified"
  
  /**
   * Slot for the {@code scheduleModified} action.
   * @see #scheduleModified()
   */
  public static final Action scheduleModified = newAction(0, null);
  
  /**
   * Invoke the {@code scheduleModified} action.
   * @see #scheduleModified
   */
  public void scheduleModified() { invoke(scheduleModified, null, null); }
  
  //endregion Action "scheduleModified"

  //region Type

  @Override 
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoCalendarView.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  BNanoCompositeEd compositeEd;
  // Holds the loaded component and is reused when component events reload the view.
  BNanoComponent currentValue;
  BEdgePane contentPane;
  BGridPane headerPane;
  
  /**
   * Constructor
   */
  public BNanoCalendarView()
  {
    contentPane = new BEdgePane(); // Create the Pane
    compositeEd = new BNanoCompositeEd(this, false, true); // Create a new BCompositeEd;
    contentPane.setCenter(compositeEd); // Set it as Center Component
    BGridPane gp = new BGridPane(2);
    gp.setRowAlign(BValign.fill);
    gp.setColumnAlign(BHalign.fill);
    gp.setUniformColumnWidth(true);
    gp.setUniformRowHeight(true);
    BBorderPane bp = new BBorderPane(gp);
    contentPane.setBottom(bp);
    setContent(contentPane); // Set the content Widget
    
    // Link the available Actions
    linkTo(compositeEd, BCompositeEd.modified, scheduleModified);
  }
  
  protected void doLoadValue(BObject value, Context cx) 
  throws Exception
  {
    super.doLoadValue(value, cx);
    currentValue = (BNanoComponent) getCurrentValue();
    // Lease the NanoComponent and request a fresh value
    currentValue.lease(3);
    currentValue.requestNanoSubscription();
    // nanoSchedule is set by the superclass load; without it the composite editor keeps its
    // previous schedule.
    if(null != nanoSchedule) 
    {
      compositeEd.setSchedule((BCompositeSchedule)nanoSchedule);
      compositeEd.setReadonly(readonly());
      compositeEd.selected();
    }
    BNe2DeviceExt ne2DeviceExt = currentValue.getNe2DeviceExt();
    // The header reads "ip:port - name" using the device's software manager and the component
    // name.
    StringBuilder titleLabel = new StringBuilder("").append(ne2DeviceExt.getSoftwareManager().getIpAddress())
    .append(":").append(ne2DeviceExt.getSoftwareManager().getIFnetPort()).append(" - ").append(currentValue.getNanoName());
    headerPane = new BGridPane(1);
    headerPane.setRowAlign(BValign.center);
    headerPane.setColumnAlign(BHalign.center);
    headerPane.add(null, new BLabel(titleLabel.toString()));
    contentPane.setTop(headerPane);
    // Registering here is what makes handleComponentEvent reload the view when the calendar slot
    // changes.
    registerForComponentEvents(currentValue);
  }

  /**
   * Callback for "scheduleModified" action.
   * @see #scheduleModified
   */
  public void doScheduleModified() 
  {
    // Checking happens before the copy, so the copy sent to the device holds the checked schedule.
    validateSchedule(nanoSchedule, null);
    BUInt64 persistentId = currentValue.getPersistentId();
    BNanoScheduleChangedArg scheduleChangedArg = new BNanoScheduleChangedArg(persistentId, 
        (BAbstractSchedule)nanoSchedule.newCopy());
    BNe2DeviceExt ne2DeviceExt = currentValue.getNe2DeviceExt();
    // Device extension and config are leased when unsubscribed so their status and settings are
    // current before the check below.
    if(!ne2DeviceExt.isSubscribed()) ne2DeviceExt.lease();
    BNanoConfig config = ne2DeviceExt.getConfig();
    if(!config.isSubscribed()) config.lease(1);
    // Status ordinal 0 means the device is connected
    if(config.getCommunicationSettings().getStatus().getOrdinal() == 0) 
    {
      // Send the new value to the Device
      ne2DeviceExt.handleNanoScheduleChanged(scheduleChangedArg);
    }
    else 
    {
      // When the device is not connected, the change is not sent and the view is refreshed,
      // dropping the local edit.
      BDialog.error(this, lex.get("deviceStatus.warning.notconnected"));
      ((BWbShell)getShell()).getRefreshCommand().invoke();
    }
  }
  
  // A single static lock, so every instance of this view handles component events one at a time.
  private static Object syncObject = new Object();

  /** 
   * Called when a BComponentEvent occurs. This user interface
   * reloads itself when the calendar slot changes.
   *
   * @param event The event that occurred.
   */
  public void handleComponentEvent(BComponentEvent event) 
  {
    //Only reload when the NanoCalendar slot has changed
    synchronized (syncObject)
    {
      // Events from any other slot are ignored to avoid reloading the whole calendar needlessly.
      if (event.getSlotName().equals("NanoCalendar")) 
      {
        // The superclass load is called directly so the component is not leased and re-registered
        // again.
        try {super.doLoadValue(currentValue, getCurrentContext());} catch (Exception e) {e.printStackTrace();}
        if(null != (BCompositeSchedule)nanoSchedule) compositeEd.setSchedule((BCompositeSchedule)nanoSchedule); 
        compositeEd.setReadonly(readonly());
        // Filtering again makes the reloaded schedule's entries show in the editor's current view.
        compositeEd.filterActionPerformed();
      }
    }
  }

  private final Lexicon lex = getLexicon();
}
