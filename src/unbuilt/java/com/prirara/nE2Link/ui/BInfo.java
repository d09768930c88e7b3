/*
 * Shows a one-page summary of a nanoEdge device as a view attached to the device extension: a
 * picture sits above a two-column grid of fixed-size labels for communication status, device
 * status, name, model, serial number, OS version, IOs, interfaces, time, uptime, CPU load and
 * available datapoints. doLoadValue builds the labels, then registerRequiredComponents resolves
 * and leases the System, Platform, Performance, Time and License components under Root, registers
 * for their events and asks the device for permanent subscriptions. handleComponentEvent sends
 * each property change to the updater for the label it affects. Every updater falls back to "--"
 * when its source is null or reading it throws. The subscribed list is shared by the subscribe and
 * unsubscribe methods, and deactivated empties it.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;

import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BPicture;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BScaleMode;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BCanvasPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;

/**
 * Provides an overview on the connected nanoEdge device.
 */
@NiagaraType(
  agent=@AgentOn(
    types={"nE2Link:Ne2DeviceExt"}
  )
)
public class BInfo extends BSwitchableView {
    //------------------------------------------------------------------------
// Type
//------------------------------------------------------------------------

    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BInfo.class);

  // Set from the value given to doLoadValue; supplies the communication status, the
  // application-loading flag, the software manager and the Root component.
  BNe2DeviceExt ne2DeviceExt;

  // Resolved by registerRequiredComponents and set to null when no application is loaded;
  // Performance and Time can also be null while Root exists, since they are looked up without
  // being required.
  BNanoComponent  systemComp,platformComp,performanceComp,timeComp,licenseComp;
  // Its slots are loaded in registerRequiredComponents before the model, serial number and OS
  // version are read from it.
  BSoftwareManager softwareManager;

  // Created in doLoadValue before any updater runs, because every updater writes to its label
  // without a null check.
  BLabel lblCommunicationStatus, lblStatus,lblDeviceName,lblDeviceModel,lblSerialNumber,lblOsVersion, lblIOs,lblInterfaces,lblCurrentTime,lblUptime,lblCpuLoad,lblAvailableDatapoints;
  // Range facet of the System component's deviceStatus property, used by updateStatus to turn the
  // status ordinal into a display tag; it is reassigned only when Root is available.
  BEnumRange deviceStatusRange;

  Context context;
  //--------------------
  // BView life-cycle
  //--------------------

  @Override
  public void doLoadValue(BObject value, Context cx) throws Exception
  {
      super.doLoadValue(value, cx);

    // The view is registered as an agent on Ne2DeviceExt, so the loaded value is cast straight to
    // that type.
    ne2DeviceExt = (BNe2DeviceExt) value;


    BCanvasPane picPane = new BCanvasPane();
    picPane.setViewSize(BSize.make(1200,600));
    // fitRatio scales the 1200x600 picture to the available space while keeping its aspect ratio.
    picPane.setScale(BScaleMode.fitRatio);
    BPicture pic = new BPicture();
    pic.setImage(BImage.make("module://nE2Link/rc/images/info_page.png"));
    picPane.add(null,pic);

    // With two columns, the twelve labels added below fill six rows, placed left to right and then
    // top to bottom.
    BGridPane deviceInfoPane = new BGridPane(2);

    BScrollPane scrollPane = new BScrollPane(deviceInfoPane);
    scrollPane.setBorderPolicy(BScrollBarPolicy.asNeeded);
    // Only vertical scrolling is allowed for the label grid; the outer content pane handles
    // horizontal overflow.
    scrollPane.setHpolicy(BScrollBarPolicy.never);



    deviceInfoPane.setRowAlign(BValign.top);
    deviceInfoPane.setRowGap(3);
    deviceInfoPane.setColumnAlign(BHalign.left);
    deviceInfoPane.setColumnGap(10);
    deviceInfoPane.setUniformColumnWidth(true);



    // Each label is wrapped in a 250x20 constrained pane and filled at once so it has text before
    // layout; on a first load the component fields are still null here, so most labels show "--"
    // until updateAllInfo runs after registerRequiredComponents.
    lblCommunicationStatus = new BLabel("", BHalign.left);
    BConstrainedPane cpCommunicationStatus = new BConstrainedPane(lblCommunicationStatus);
    cpCommunicationStatus.setFixedSize(250, 20);
    updateCommunicationStatus();
    deviceInfoPane.add(null,new BBorderPane(cpCommunicationStatus, BBorder.make(6), BInsets.make(5)));

    lblStatus = new BLabel("", BHalign.left);
    BConstrainedPane cpStatus = new BConstrainedPane(lblStatus);
    cpStatus.setFixedSize(250, 20);
    updateStatus();
    deviceInfoPane.add(null,new BBorderPane(cpStatus, BBorder.make(6), BInsets.make(5)));

    lblDeviceName = new BLabel("", BHalign.left);
    BConstrainedPane cpDeviceName = new BConstrainedPane(lblDeviceName);
    cpDeviceName.setFixedSize(250, 20);
    updateDeviceName();
    deviceInfoPane.add(null,new BBorderPane(cpDeviceName, BBorder.make(6), BInsets.make(5)));

    lblDeviceModel = new BLabel("", BHalign.left);
    BConstrainedPane cpDeviceModel = new BConstrainedPane(lblDeviceModel);
    cpDeviceModel.setFixedSize(250, 20);
    updateDeviceModel();
    deviceInfoPane.add(null,new BBorderPane(cpDeviceModel, BBorder.make(6), BInsets.make(5)));

    lblSerialNumber = new BLabel("", BHalign.left);
    BConstrainedPane cpSerialNumber = new BConstrainedPane(lblSerialNumber);
    cpSerialNumber.setFixedSize(250, 20);
    updateSerialNumber();
    deviceInfoPane.add(null,new BBorderPane(cpSerialNumber, BBorder.make(6), BInsets.make(5)));

    lblOsVersion = new BLabel("", BHalign.left);
    BConstrainedPane cpOsVersion = new BConstrainedPane(lblOsVersion);
    cpOsVersion.setFixedSize(250, 20);
    updateOsVersion();
    deviceInfoPane.add(null,new BBorderPane(cpOsVersion, BBorder.make(6), BInsets.make(5)));

    lblIOs = new BLabel("", BHalign.left);
    BConstrainedPane cpIOs = new BConstrainedPane(lblIOs);
    cpIOs.setFixedSize(250, 20);
    updateIOs();
    deviceInfoPane.add(null,new BBorderPane(cpIOs, BBorder.make(6), BInsets.make(5)));

    lblInterfaces = new BLabel("", BHalign.left);
    BConstrainedPane cpInterfaces = new BConstrainedPane(lblInterfaces);
    cpInterfaces.setFixedSize(250, 20);
    updateInterfaces();
    deviceInfoPane.add(null,new BBorderPane(cpInterfaces, BBorder.make(6), BInsets.make(5)));

    lblCurrentTime = new BLabel("", BHalign.left);
    BConstrainedPane cpCurrentTime = new BConstrainedPane(lblCurrentTime);
    cpCurrentTime.setFixedSize(250, 20);
    updateCurrentTime();
    deviceInfoPane.add(null,new BBorderPane(cpCurrentTime, BBorder.make(6), BInsets.make(5)));

    lblUptime = new BLabel("", BHalign.left);
    BConstrainedPane cpUptime = new BConstrainedPane(lblUptime);
    cpUptime.setFixedSize(250, 20);
    updateUptime();
    deviceInfoPane.add(null,new BBorderPane(cpUptime, BBorder.make(6), BInsets.make(5)));

    lblCpuLoad = new BLabel("", BHalign.left);
    BConstrainedPane cpCpuLoad = new BConstrainedPane(lblCpuLoad);
    cpCpuLoad.setFixedSize(250, 20);
    updateCpuLoad();
    deviceInfoPane.add(null,new BBorderPane(cpCpuLoad, BBorder.make(6), BInsets.make(5)));

    lblAvailableDatapoints = new BLabel("", BHalign.left);
    BConstrainedPane cpAvailableDatapoints = new BConstrainedPane(lblAvailableDatapoints);
    cpAvailableDatapoints.setFixedSize(250, 20);
    updateAvailableDatapoints();
    deviceInfoPane.add(null,new BBorderPane(cpAvailableDatapoints, BBorder.make(6), BInsets.make(5)));



    // One column stacks the picture above the label grid with a 30 pixel gap between them.
    BGridPane globalPane = new BGridPane(1);
    globalPane.setRowGap(30);
    globalPane.setValign(BValign.center);
    globalPane.setColumnAlign(BHalign.center);
    globalPane.add(null,picPane);
    globalPane.add(null,scrollPane);
    BScrollPane content = new BScrollPane(globalPane);
    content.setBorderPolicy(BScrollBarPolicy.asNeeded);
    content.setHpolicy(BScrollBarPolicy.asNeeded);
    setContent(content);
    // Registering on the device extension lets changes of applicationIsLoading reach
    // handleComponentEvent.
    registerForComponentEvents(ne2DeviceExt);

    // Components must be resolved before updateAllInfo so the updaters find them; current time,
    // uptime and CPU load are not in updateAllInfo and keep the values set above until an event
    // arrives.
    registerRequiredComponents();
    updateAllInfo();
  }

  /**
   * Indicates when the application has loaded on the device
   * @return true if the device is connected and no application is loading
   */
  private boolean isApplicationLoaded(){
      // Both conditions must hold, so a connected device that is still loading its application
      // returns false.
      return ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected) && (!ne2DeviceExt.getApplicationIsLoading());
    }
    /**
     * Gets services, root component and device and subscribes to it
     */
  protected void registerRequiredComponents(){

      registerForComponentEvents(ne2DeviceExt);
      // loadSlots runs before any updater asks the software manager for model, serial number or OS
      // version.
      softwareManager=ne2DeviceExt.getSoftwareManager();
      softwareManager.loadSlots();

      // Root is read only when the application is loaded; otherwise the else branch clears every
      // component field so the updaters fall back to "--".
      BNanoBaseComponent  root=isApplicationLoaded() ? (BNanoBaseComponent) ne2DeviceExt.get("Root"):null;
      if (root != null) {
          // Each component is leased before its children are read; System, Platform and License
          // are cast and leased without a null check, while Performance and Time are optional.
          root.lease();
          ArrayList<BNanoComponent> componentsToSubscribe=new ArrayList<>();
          systemComp = (BNanoComponent) root.get("System");
          systemComp.lease();
          componentsToSubscribe.add(systemComp);

          Property deviceStatusProperty=systemComp.getProperty("deviceStatus");
          // The range is taken from the property's facets, not from the current value, so it holds
          // every status the device can report.
          deviceStatusRange = (BEnumRange)deviceStatusProperty.getFacets().getFacet("range");

          platformComp=(BNanoComponent) systemComp.get("Platform");
          platformComp.lease();
          componentsToSubscribe.add(platformComp);
          performanceComp=(BNanoComponent) platformComp.get("Performance");
          if (performanceComp != null) {
              performanceComp.lease();
              componentsToSubscribe.add(performanceComp);
          }
          timeComp=(BNanoComponent) platformComp.get("Time");
          if (timeComp != null ) {
              timeComp.lease();
              componentsToSubscribe.add(timeComp);
          }
          licenseComp=(BNanoComponent) systemComp.get("License");
          licenseComp.lease();
          componentsToSubscribe.add(licenseComp);

          // The array is typed as the base component class so it can be passed to the vararg
          // subscription method and to event registration.
          BNanoBaseComponent [] componentsToSubscribeArray = componentsToSubscribe.toArray(new BNanoBaseComponent[0]);
          this.registerForComponentEvents(componentsToSubscribeArray, 0);

          //subscription
          if (ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected)){
              // The subscription request is sent only while the communication status is connected.
              subscribeToNanoDevice(componentsToSubscribeArray);
          }

      } else {
          systemComp=null;
          platformComp=null;
          timeComp=null;
          performanceComp=null;
          licenseComp=null;
      }


  }

  /**
   * Subscribes one or more components if given as array/vararg (takes care not to subscribe a component twice or more)
   * @param componentsToSubscribe Array or vararg of components to subscribe
   */
  protected void subscribeToNanoDevice(BNanoBaseComponent ...componentsToSubscribe){
      if (componentsToSubscribe==null)return;

      // All components go into one argument object, so the device receives a single subscription
      // request however many components are passed.
      BNanoPermanentSubscriptionArg toSubscribe=new BNanoPermanentSubscriptionArg(this.getCurrentContext());
      for (BNanoBaseComponent componentToSubscribe:componentsToSubscribe) {
          toSubscribe.addComponent(componentToSubscribe);

          // Every component is added to the request, but the subscribed list gets each one at most
          // once, so later unsubscribes do not repeat entries.
          if (!subscribed.contains(componentToSubscribe)) {
              subscribed.add(componentToSubscribe);
          }
      }
      ne2DeviceExt.requestNanoPermanentSubscription(toSubscribe);
  }

  /**
   * Unsubscribes ALL currently subscribed components from NanoDevice
   */
  protected void unsubscribeAllFromNanoDevice(){
      // The list is copied to an array first because unsubscribeFromNanoDevice removes entries
      // from subscribed while it loops; looping over the live list would throw
      // ConcurrentModificationException.
      unsubscribeFromNanoDevice(subscribed.toArray(new BNanoBaseComponent[0]));
  }

  /**
   * Unsubscribes one or more components if given as array/vararg
   * @param componentsToUnsubscribe Array or vararg of components to unsubscribe
   */
  protected void unsubscribeFromNanoDevice(BNanoBaseComponent ...componentsToUnsubscribe){
    if (componentsToUnsubscribe==null)return;
    // Like the subscribe path, all components share one request object and are dropped from the
    // subscribed list as they are added to it.
    BNanoPermanentUnsubscriptionArg toUnsubscribe = new BNanoPermanentUnsubscriptionArg(getCurrentContext());
    for (BNanoBaseComponent componentToUnsubscribe : componentsToUnsubscribe) {
      toUnsubscribe.addComponent(componentToUnsubscribe);
      if (subscribed.contains(componentToUnsubscribe)) {
        subscribed.remove(componentToUnsubscribe);
      }
    }
    ne2DeviceExt.requestNanoPermanentUnsubscription(toUnsubscribe);
  }

  @Override
  public void deactivated(){
      super.deactivated();
      // Leaving the view ends every permanent subscription it made.
      unsubscribeAllFromNanoDevice();
  }

  // Leaves out current time, uptime and CPU load; the communication status branch of
  // handleComponentEvent calls those three separately.
  private void updateAllInfo(){
    updateCommunicationStatus();
    updateStatus();
    updateDeviceName();
    updateDeviceModel();
    updateSerialNumber();
    updateOsVersion();
    updateIOs();
    updateInterfaces();
    updateAvailableDatapoints();
  }

  private void updateCommunicationStatus() {
    // The display text takes the application-loading flag as its argument, so the same connection
    // status can read differently while the application loads.
    String status=ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().getDisplayText(ne2DeviceExt.getApplicationIsLoading());
    lblCommunicationStatus.setText(LEX.getText("Info.communicationStatus", status));
  }
  private void updateDeviceName(){
      // Every updater follows this pattern: "--" stays when the component is null, and any
      // exception, such as a missing slot or a ClassCastException from a value of another type, is
      // swallowed so the label still gets text.
      String deviceName="--";
      try{
          if (platformComp!=null){deviceName=((BStatusString)platformComp.get("deviceName")).getValue();}
      }catch (Exception e){}
      lblDeviceName.setText(LEX.getText("Info.deviceName",deviceName));
  }

  private void updateDeviceModel(){
      String deviceModel="--";
      try{
          if (softwareManager!=null){deviceModel=softwareManager.getModel();}
      }catch (Exception e){}
      lblDeviceModel.setText(LEX.getText("Info.deviceModel",deviceModel));
  }

  private void updateSerialNumber(){
      String serialNo="--";
      try{
          // "%.0f" prints the serial number with no decimals, e.g. 12345678.0 becomes "12345678";
          // a value that is not floating point makes format throw, and the catch keeps "--".
          if (softwareManager!=null){serialNo=String.format("%.0f",softwareManager.getSerialNumber());}
      }catch (Exception e){}
      lblSerialNumber.setText(LEX.getText("Info.serialNumber",serialNo));
  }

  private void updateOsVersion(){
      String osVersion="--";
      try{
          if (softwareManager!=null){osVersion=softwareManager.getOSVersion();}
      }catch (Exception e){}
      lblOsVersion.setText(LEX.getText("Info.osVersion",osVersion));
  }
    // Returns null or empty input unchanged, and the whole string when the character is absent;
    // "abc(def)" with '(' gives "abc".
    private String substringBefore(String in, char endCharacter) {
        if (in==null || in.isEmpty()){return in;}
        int posEndChar=in.indexOf(endCharacter);
        if (posEndChar==-1){return in;}
        return in.substring(0, posEndChar);
    }
  private void updateIOs(){
      String strAO="--";
      String strDO="--";
      String strTO="--";
      String strUI="--";
      String strDI="--";

      try{
          if (platformComp!=null){
              // Each IO value is converted to text, cut before the first '(' and trimmed, so "8
              // (x)" becomes "8".
              strAO=substringBefore(platformComp.get("analogOutputs").toString(),'(').trim();
              strDO=substringBefore(platformComp.get("digitalOutputs").toString(),'(').trim();
              strTO=substringBefore(platformComp.get("triacOutputs").toString(),'(').trim();
              strUI=substringBefore(platformComp.get("universalInputs").toString(),'(').trim();
              strDI=substringBefore(platformComp.get("digitalInputs").toString(),'(').trim();
          }
      }catch (Exception e){}
      // The five counts are passed to the lexicon entry in the order analog outputs, digital
      // outputs, triac outputs, universal inputs, digital inputs.
      lblIOs.setText(LEX.getText("Info.IO",strAO,strDO,strTO,strUI,strDI));
  }

    private void updateStatus(){
        String status="--";
        try{
            // The enum ordinal is looked up in deviceStatusRange; if the range is null the
            // exception is caught and "--" stays.
            if (systemComp!=null){ status=deviceStatusRange.getDisplayTag(((BStatusEnum)systemComp.get("deviceStatus")).getValue().getOrdinal(), getCurrentContext());}
        }catch (Exception e){}
        lblStatus.setText(LEX.getText("Info.deviceStatus",status));
    }

  private void updateInterfaces(){
      String serialPorts="--";
      String ethernet="--";
      try{
          if (platformComp!=null){
              serialPorts=substringBefore(((BStatusString)platformComp.get("serialPorts")).getValue(),'(').trim();
          }
          // The Ethernet value is trimmed as a whole and not cut at '(' like the serial ports.
          ethernet=((BStatusString)platformComp.get("ethernetInterfaces")).getValue().trim();
      }catch (Exception e){}

      lblInterfaces.setText(LEX.getText("Info.interfaces",serialPorts, ethernet));
  }

  private void updateCurrentTime(){
      String currentTime="--";
      try{
          if (timeComp!=null){currentTime=timeComp.get("currentTime").toString();}
      }catch (Exception e){}
      lblCurrentTime.setText(LEX.getText("Info.currentTime", currentTime));
  }

  private void updateUptime(){
      String strDays = "--";
      String strHours= "--";
      String strMinutes = "--";
      String strSeconds = "--";
      try{
          if (performanceComp!=null){
              // Uptime is read as whole seconds and split by division and remainder: 93784 gives 1
              // day (86400), remainder 7384 gives hours "02", remainder 184 gives minutes "03",
              // and seconds "04".
              int intUptime=(int)((BStatusNumeric)performanceComp.get("uptime")).getNumeric();
              int days=intUptime/(24*3600);
              strDays=String.valueOf(days);
              intUptime=intUptime%(24*3600);
              int hours=intUptime/3600;
              strHours= String.format("%02d", hours);
              intUptime=intUptime%3600;
              int minutes=intUptime/60;
              strMinutes= String.format("%02d", minutes);
              intUptime=intUptime%60;
              int seconds=intUptime;
              strSeconds=String.format("%02d", seconds);
          }
      }catch (Exception e){}
      lblUptime.setText(LEX.getText("Info.uptime",strDays, strHours, strMinutes, strSeconds));
  }

  private void updateCpuLoad(){
    String cpuLoad="--";
    try{
        // The cast to int truncates, so a CPU usage of 37.9 shows as "37".
        if (performanceComp!=null){cpuLoad=String.valueOf((int)((BStatusNumeric) performanceComp.get("cpuUsage")).getValue());}
    }catch (Exception e){}
    lblCpuLoad.setText(LEX.getText("Info.cpuLoad",cpuLoad));
  }

  private void updateAvailableDatapoints(){
      String availableDatapoints="--";
      try{
          // Truncated to an int the same way as CPU load before display.
          if (licenseComp!=null){availableDatapoints=String.valueOf((int)((BStatusNumeric) licenseComp.get("availableDataPoints")).getValue());}
      }catch (Exception e){}

    lblAvailableDatapoints.setText(LEX.getText("Info.availableDatapoints",availableDatapoints));
  }



    @Override
    public void handleComponentEvent(BComponentEvent event) {
    super.handleComponentEvent(event);
    // Only property-change events are handled, which is id 0 (BComponentEvent.PROPERTY_CHANGED);
    // other event kinds are passed to the superclass and otherwise ignored.
    if (event.getId()==0) {

        event.getValue();

        BComponent sourceComponent = event.getSourceComponent();

        Slot sourceSlot=event.getSlot();

        sourceComponent.getType();
        // A change of the communication status re-resolves the components, subscribing again when
        // connected, and then refreshes every label, including the three that updateAllInfo omits.
        if (event.getSourceComponent().getType().is(BNanoConfigComms.TYPE)) { //update communication status
            if ((sourceSlot.equals(BNanoConfigComms.status))){
                updateCommunicationStatus();
                registerRequiredComponents();
                updateAllInfo();
                updateCurrentTime();
                updateUptime();
                updateCpuLoad();
            }
        }else if (event.getSourceComponent().getType().is(BNe2DeviceExt.TYPE)) {
            if (sourceSlot.equals(BNe2DeviceExt.applicationIsLoading)) { //load services and root, etc.
                // Components are resolved again only once loading has finished; when loading
                // starts, the labels are refreshed with the component fields they already hold.
                if (!((BNe2DeviceExt) event.getSourceComponent()).getApplicationIsLoading()) {
                    registerRequiredComponents();
                }
                updateAllInfo();
            }
        }else if (event.getSourceComponent().getType().is(BNanoBaseComponent.TYPE)){
            BNanoBaseComponent nanoBaseComponent=(BNanoBaseComponent) sourceComponent;
            // Nano components are identified by their library origin name; each case refreshes
            // only the label for the changed slot, and origin names with no case are ignored.
            switch (nanoBaseComponent.getOriginNameFromLibrary()){
              case "Framework.Core.SystemServices.DeviceService":
                if ((sourceSlot.getName().equals("deviceStatus"))){
                    updateStatus();
                  }
                break;
                case "Framework.Core.Schema.Platform":
                    if ((sourceSlot.getName().equals("deviceName"))){
                        updateDeviceName();
                    }else if ((sourceSlot.getName().endsWith("Inputs")) || (sourceSlot.getName().endsWith("Outputs"))){
                        updateIOs();
                    }else if ((sourceSlot.getName().equals("serialPorts")) || (sourceSlot.getName().equals("ethernetInterfaces"))) {
                        updateInterfaces();
                    }
                    break;
                case "Framework.Core.Schema.PlatformTime":
                    if ((sourceSlot.getName().equals("currentTime"))){
                        updateCurrentTime();
                    }
                    break;
                case "Framework.Core.Schema.PlatformPerformance":
                    if ((sourceSlot.getName().equals("uptime"))){
                        updateUptime();
                    }else if ((sourceSlot.getName().equals("cpuUsage"))){
                        updateCpuLoad();
                    }
                    break;
                case "Framework.Core.SystemServices.LicenseService":
                    if ((sourceSlot.getName().equals("availableDataPoints"))){
                        updateAvailableDatapoints();
                    }
                    break;
            }
        }
    }
    }

  // Components that currently have a permanent subscription on the device, with no duplicates;
  // filled by subscribeToNanoDevice and emptied by unsubscribeFromNanoDevice.
  ArrayList<BNanoBaseComponent> subscribed=new ArrayList<>();
}
