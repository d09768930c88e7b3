/*
 * Extends the base nano component with three jobs: choosing which workbench views (agents) it
 * offers, giving its slots readable display names, and RPC calls over box, fox and web transports
 * that list and clear trend records. getAgents starts from the superclass list and narrows it by
 * the component's library origin name. getAllRecords rebuilds the component's own trendObjectsList
 * property from the trend extensions reported by the device extension and returns that same
 * property object. The two clear calls first check the device extension's connection state, then
 * resolve client-sent ORDs to BTrendObject entries and pass one removal request per entry, with a
 * cutoff stamp, to the device extension.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.trends.BTrendObject;
import com.prirara.nE2Link.trends.BTrendObjectsList;
import com.prirara.nE2Link.trends.BTrendRemovingArgs;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Class representing a nano component.
 */
@NiagaraType //Annotation must be added to each new BType file.
@NiagaraProperty(
            name = "trendObjectsList",
            type = "BTrendObjectsList",
            defaultValue = "new BTrendObjectsList()",
            flags = 4
        )
public class BNanoComponent
  extends BNanoBaseComponent
{
  /**
   * Each branch below works by elimination: it removes every view constant it does not want and
   * may move one to the top, so views come out in the superclass order unless promoted. Adding a
   * new view constant therefore means adding a matching remove call to every branch where the view
   * must stay hidden, or it will appear everywhere.
   */
  @Override
  public AgentList getAgents(Context cx)
  {
    
    // get the Agents from the super class
    AgentList agents = super.getAgents(cx);

    //If the component is not within a station it is within a library. Remove the agents associated with the points
    if (getIsLibraryComponent()) {

      // Inside a library, every view constant declared in this class is removed, so only the views
      // the superclass adds outside this list remain.
      agents.remove(BACKUP_MANAGER_VIEW);
      agents.remove(SHARED_MANAGER_VIEW);
      agents.remove(LOCAL_IO_MANAGER_VIEW);
      agents.remove(BACNET_NETWORK_MANAGER_VIEW);
      agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
      agents.remove(BACNET_POINT_MANAGER_VIEW);
      agents.remove(MODBUS_POINT_MANAGER_VIEW);
      agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
      agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
      agents.remove(CALENDAR_SCHEDULER_VIEW);
      agents.remove(SET_TIME_VIEW);
      agents.remove(MODBUS_DEVICE_MANAGER);
      agents.remove(DATA_POINT_MANAGER);
      agents.remove(TREND_MANAGER_VIEW);
      agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
      agents.remove(CUSTOM_TABLE_VIEW);
      agents.remove(TREND_MAINTENANCE_VIEW);

    }
    else {
        
      //If the component resides to a station then we check the origin name to display the related points agent manager
      String nanoName = getOriginNameFromLibrary();
        // A switch on a String throws NullPointerException for a null value, so
        // getOriginNameFromLibrary must return a non-null name here; names that match no case fall
        // to the default branch.
        switch (nanoName) {
            // IO devices keep only the local IO manager among this class's views, promoted to the
            // top of the list.
            case "Library.IO.Device" -> {
                agents.toTop(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }
            // The device manager is promoted first and may then be removed below depending on the
            // parent, so its promotion only lasts when the parent is a Modbus nano component.
            case "Library.Core.Network" -> {
                agents.toTop(MODBUS_DEVICE_MANAGER);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);

                //BacNet Devices have Device Discover Manager
                if (getParent() instanceof BNanoComponent) {
                    // Exact, case-sensitive match on the parent's nano name. A parent named BACnet
                    // gets the discover view promoted, placing it above the device manager
                    // promoted earlier, which is then removed by the next check; a parent named
                    // Modbus loses the discover view and keeps the device manager at the top.
                    if (!(((BNanoComponent) getParent()).getNanoName().equals("BACnet"))) {
                        agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                    } else {
                        agents.toTop(BACNET_DEVICE_DISCOVER_VIEW);
                    }

                    // Only a parent whose nano name is exactly Modbus keeps the device manager; a
                    // BACnet parent or any other name drops it.
                    if (!(((BNanoComponent) getParent()).getNanoName().equals("Modbus"))) {
                        agents.remove(MODBUS_DEVICE_MANAGER);
                    }
                } else {
                    // A parent that is not a BNanoComponent has no nano name to test, so both
                    // protocol-specific device views are removed.
                    agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                    agents.remove(MODBUS_DEVICE_MANAGER);
                }
            }

            // No view is promoted here, so the surviving views keep the order the superclass gave
            // them.
            case "Library.Core.Equipment" -> {
                //Equipment keeps the data point manager
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }

            // Besides the promoted BACnet network manager, this branch leaves TREND_MANAGER_VIEW
            // in place because it is not in the removal list.
            case "Library.BACnet.Bacnet" -> {
                //BacNet Network has BacNet Network Manager Service
                agents.toTop(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }
            // As with the BACnet network branch, TREND_MANAGER_VIEW is not removed, so a BACnet
            // device offers both its point manager and the trend manager.
            case "Library.BACnet.Device" -> {
                //BacNet Devices have Bacnet Point Manager
                agents.toTop(BACNET_POINT_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }

            // Unlike the BACnet network branch, the Modbus network branch also removes
            // TREND_MANAGER_VIEW, leaving only the Modbus network manager from this class's views.
            case "Library.Modbus.Modbus" -> {
                //Modbus Network has Modbus Network Manager
                agents.toTop(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }
            // Modbus devices keep only the promoted Modbus point manager; the trend manager is
            // removed here too.
            case "Library.Modbus.Device" -> {
                //Modbus devices have Modbus Point Manager
                agents.toTop(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }

            // Binary, analog and multistate schedules share one branch and all get the same
            // schedule view at the top.
            case "Library.Schedules.BinarySchedule", "Library.Schedules.AnalogSchedule", "Library.Schedules.MultistateSchedule" -> {
                //Analog Binary Scheduler does not need a device or point manager
                agents.toTop(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }
            // Calendars get their own calendar view and lose the schedule view used by the three
            // schedule kinds above.
            case "Library.Schedules.Calendar" -> {
                //Calendar Scheduler does not need a device or point manager
                agents.toTop(CALENDAR_SCHEDULER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }

            // The backup service keeps only the backup manager from this class's views, promoted
            // to the top.
            case "Framework.Core.SystemServices.BackupService" -> {
                //Backup service has the backup manager
                agents.toTop(BACKUP_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);

            }
            // The platform time component keeps only the date and time editor from this class's
            // views.
            case "Framework.Core.Schema.PlatformTime" ->  {
                //Time service does not need a device or point manager
                agents.toTop(SET_TIME_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }
            // The configuration data service keeps only its own manager view, promoted to the top.
            case "Framework.ConfigurationData.ConfigurationDataService" -> {
                //Configuration Data Service needs a configuration data manager
                agents.toTop(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }
            case "Library.Trends.Trends" -> {
                //Trends manager.
                agents.toTop(agentInfo -> agentInfo.getDisplayName(null).contains("Trend"));
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
            }
            // Unmatched origin names lose every view constant this class declares, the same set
            // removed for library components.
            default -> {
                agents.remove(BACKUP_MANAGER_VIEW);
                agents.remove(SHARED_MANAGER_VIEW);
                agents.remove(LOCAL_IO_MANAGER_VIEW);
                agents.remove(BACNET_NETWORK_MANAGER_VIEW);
                agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
                agents.remove(BACNET_POINT_MANAGER_VIEW);
                agents.remove(MODBUS_POINT_MANAGER_VIEW);
                agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
                agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
                agents.remove(CALENDAR_SCHEDULER_VIEW);
                agents.remove(SET_TIME_VIEW);
                agents.remove(MODBUS_DEVICE_MANAGER);
                agents.remove(DATA_POINT_MANAGER);
                agents.remove(TREND_MANAGER_VIEW);
                agents.remove(BACNET_DEVICE_DISCOVER_VIEW);
                agents.remove(CUSTOM_TABLE_VIEW);
                agents.remove(TREND_MAINTENANCE_VIEW);
            }
        }
    }
    // The list from the superclass is changed in place and returned; no copy is made here.
    return agents;
  }

  @NiagaraRpc(permissions = "unrestricted", transports = {
          @Transport(type = TransportType.box),
          @Transport(type = TransportType.fox),
          @Transport(type = TransportType.web)
  })
  public boolean isStationOnMac(Context context) {
      // Sys.getService looks up the platform service container; when none is found the method
      // reports false instead of failing.
      BPlatformServiceContainer ss = (BPlatformServiceContainer)Sys.getService(BPlatformServiceContainer.TYPE);

      if(ss != null) {
          // Only the first BSystemPlatformService child is checked, so the container must hold at
          // least one; an empty array would throw ArrayIndexOutOfBoundsException.
          BSystemPlatformService obj = (BSystemPlatformService) ss.getChildren(BSystemPlatformService.class)[0];
          String product = obj.getProduct();

          // The check is a case-sensitive substring test, so a product string containing MAC
          // anywhere returns true and one containing only lowercase mac returns false.
          return product.contains("MAC");
      }else{
          return false;
      }

  }

    @NiagaraRpc(permissions = "unrestricted", transports = {
            @Transport(type = TransportType.box),
            @Transport(type = TransportType.fox),
            @Transport(type = TransportType.web)
    })
    public BTrendObjectsList getAllRecords(Context context) {
        System.out.println("NanoTrendsService. getAllRecords");
        // The list is emptied first so entries from an earlier call do not survive; the returned
        // object is this component's own property, so every caller sees only the most recent
        // rebuild.
        getTrendObjectsList().clearAll();


        // The device extension supplies the trend extensions to report; each one's parent
        // component holds the slots read below.
        var trendExtensions = getNe2DeviceExt().doGetNanoComponentWithTrendsExtensions();

        for (var trendExtension : trendExtensions) {
            // The parent must be a BNanoBaseComponent, otherwise this cast throws
            // ClassCastException and the whole call fails before the list is complete.
            BNanoBaseComponent parent = (BNanoBaseComponent) trendExtension.getParent();
            // Only the first extension child whose nano name contains BacnetTrend is used; the
            // parent must have at least one, since get(0) on an empty list throws
            // IndexOutOfBoundsException.
            var bacnetTrend = Arrays.stream(parent.getChildren(BNanoExtension.class))
                    .filter(child -> child.getNanoName().contains("BacnetTrend"))
                    .collect(Collectors.toList())
                    .get(0);

            int extensionId = trendExtension.getExtensionId();
            int bacnetTrendExtensionId = bacnetTrend.getExtensionId();

            // Slot names are built as e plus an extension id plus a suffix; for example, extension
            // id 3 reads slot e3_trendName and a BacnetTrend extension id 5 reads slot e5_objectId
            // on the same parent.
            String trendDisplayName = ((BStatusString) parent.get("e" + extensionId + "_trendName")).getValue();
            // The numeric slot value is cast to int; a value of 12 gives bacnetId 12.
            int  bacnetId = (int) ((BNanoStatusNumeric) parent.get("e" + bacnetTrendExtensionId + "_objectId")).getValue();

            // Continuing the example, a trend named Temp with object id 12 becomes
            // Temp_BacnetId:12, which is the name the client sees.
            trendDisplayName += "_BacnetId:" + bacnetId;

            BTrendObject obj = new BTrendObject();
            obj.setTrendName(trendDisplayName);
            // The guid comes from the trend extension's own slot, for example e3_guid, not from
            // the BacnetTrend extension.
            obj.setGuid(((BStatusString) parent.get("e" + extensionId + "_guid")).getValue());

            // A failure while adding one record is printed and that record skipped; the loop
            // carries on with the remaining extensions.
            try {
                getTrendObjectsList().addTrendObject(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return getTrendObjectsList();
    }

    @NiagaraRpc(permissions = "ri", transports = {
            @Transport(type = TransportType.box),
            @Transport(type = TransportType.fox),
            @Transport(type = TransportType.web)
    })
    public Boolean clearOldRecords(List<?> jsListOfOrdsAndDate, Context context) throws Exception {
        System.out.println("NanoTrendsService. clearOldRecords");
        // With the device extension not connected, nothing is removed and the client gets false.
        if(!isConnected()) {
            return false;
        }
        // The client sends a two-element list: element 0 is a list of ORD maps and element 1 is a
        // map whose $millis entry holds the cutoff time. Casting the Object to long unboxes a
        // Long, so a value sent as any other boxed type throws ClassCastException.
        long beforeDateAsLong = (long) ((HashMap<String, Object>)jsListOfOrdsAndDate.get(1)).get("$millis");

        // The cutoff in milliseconds becomes the removal stamp for every listed trend.
        clearTrends(((ArrayList<?>)jsListOfOrdsAndDate.get(0)), beforeDateAsLong);

        return true;
    }

    @NiagaraRpc(permissions = "ri", transports = {
            @Transport(type = TransportType.box),
            @Transport(type = TransportType.fox),
            @Transport(type = TransportType.web)
    })
    public Boolean clearAllRecords(List<?> jsListOfOrds, Context context) throws Exception {
        System.out.println("NanoTrendsService. clearAllRecords");
        if(!isConnected()) {
            return false;
        }
        // Element 0 carries the ORD maps as in clearOldRecords, but -1 is passed as the stamp
        // instead of a client date; how -1 is handled is left to handleNanoTrendRemoving.
        clearTrends(((ArrayList<?>)jsListOfOrds.get(0)), -1);
        return true;
    }

  /**
   * Agent ids in module:TypeName form; getAgents passes them to AgentList remove and toTop, so
   * each must match the registered view type exactly.
   */
  private static final String BACKUP_MANAGER_VIEW = "nE2Link:NanoBackupManager";

  private static final String SHARED_MANAGER_VIEW = "nE2Link:SharedManager";

  private static final String LOCAL_IO_MANAGER_VIEW = "nE2Link:LocalIoManager";

  private static final String BACNET_NETWORK_MANAGER_VIEW = "nE2Link:BacnetNetworkManager";
  private static final String MODBUS_NETWORK_MANAGER_VIEW = "nE2Link:ModbusNetworkManager";

  private static final String BACNET_POINT_MANAGER_VIEW = "nE2Link:BacnetPointManager";
  private static final String MODBUS_POINT_MANAGER_VIEW = "nE2Link:ModbusPointManager";

  /**
   * Despite its name, this id is the generic device manager view, kept only for network components
   * under a Modbus parent.
   */
  private static final String MODBUS_DEVICE_MANAGER = "nE2Link:DeviceManager";
  private static final String CONFIG_DATA_SERVICE_MANAGER_VIEW = "nE2Link:ConfigurationDataServiceManager";

  private static final String ANALOG_BINARY_SCHEDULER_VIEW = "nE2Link:NanoScheduleView";

  private static final String CALENDAR_SCHEDULER_VIEW = "nE2Link:NanoCalendarView";

  private static final String SET_TIME_VIEW = "nE2Link:NanoSystemDateTimeEd";

  private static final String DATA_POINT_MANAGER = "nE2Link:DataPointManager";

    private static final String TREND_MANAGER_VIEW = "nE2Link:TrendsManager";

    private static final String BACNET_DEVICE_DISCOVER_VIEW = "nE2Link:DeviceDiscoverManager";

    private static final String TREND_MAINTENANCE_VIEW = "nE2Link:TrendsMaintenance";
    private static final String CUSTOM_TABLE_VIEW = "nE2Link:CustomTableView";

  /**
   * Slot names that getDisplayName maps to fixed lexicon labels; the switch compares them
   * case-sensitively, so they must match the slot names exactly as spelled.
   */
  private static final String PROP_NAME_MAC_ADDRESS = "mACAddress";
  private static final String PROP_NAME_IP_ADDRESS = "IPAddress";
  private static final String PROP_NAME_DHCP_ENABLED = "DHCPEnabled";
  private static final String PROP_NAME_DNS_SERVER_1 = "DNSServer1";
  private static final String PROP_NAME_DNS_SERVER_2 = "DNSServer2";
  private static final String PROP_NAME_SET_UTC_TIME = "SetUTCTime";

  /**
   * Known slots get a lexicon label, where the second argument of LEX.get is the fallback text;
   * any other slot name is turned into a label by the default branch.
   */
  @Override
  public String getDisplayName(Slot slot, Context cx) {
      switch(slot.getName()){
          case PROP_NAME_MAC_ADDRESS:
              return LEX.get("SlotName.MacAddress", "MAC Address");
          case PROP_NAME_IP_ADDRESS:
              return LEX.get("SlotName.IPAddress", "IP Address");
          case PROP_NAME_DHCP_ENABLED:
              return LEX.get("SlotName.DHCPEnabled", "DHCP Enabled");
          case PROP_NAME_DNS_SERVER_1:
              return LEX.get("SlotName.DNSServer1", "DNS Server 1");
          case PROP_NAME_DNS_SERVER_2:
              return LEX.get("SlotName.DNSServer2", "DNS Server 2");
          case PROP_NAME_SET_UTC_TIME:
              return LEX.get("SlotName.SetUTCTime", "Set UTC Time");

          default:
              // The regular expression puts a space before each uppercase letter that directly
              // follows a lowercase one, so e12_trendName becomes e12_trend Name.
              String res = SlotPath.unescape(slot.getName())
                      .replaceAll("(?<=[a-z])([A-Z])", " $1");
              // Then every e-digits-underscore group is removed wherever it occurs, turning
              // e12_trend Name into trend Name.
              res = res.replaceAll("e\\d+_", "");
              // Finally the first character is uppercased, giving Trend Name for slot
              // e12_trendName.
              return res.substring(0, 1).toUpperCase() + res.substring(1);
      }
  }

  /**
   * Reads and writes go through the trendObjectsList property slot; the setter passes a null
   * context.
   */
  public BTrendObjectsList getTrendObjectsList() { return (BTrendObjectsList)get(trendObjectsList); }
  public void setTrendObjectsList(BTrendObjectsList v) { set(trendObjectsList, v, null); }

  /**
   * Backing property for the trend list, created with a new empty BTrendObjectsList as its
   * default; getAllRecords fills it and returns it.
   */
  public static final Property trendObjectsList = newProperty(4, new BTrendObjectsList(), null);

  @Override
  public Type getType() { return TYPE; }

  /**
   * Loaded once per class; getType returns it so the type system treats instances as this type
   * rather than the base class.
   */
  public static final Type TYPE = Sys.loadType(BNanoComponent.class);

    private boolean isConnected() {
        // BBoolean values are shared singleton instances, so comparing by identity with TRUE is
        // enough to test the connection state.
        if (_ne2DeviceExt.isConnected() == BBoolean.TRUE) {
            return true;
        }
        else {
            return false;
        }
    }

    private void clearTrends(ArrayList<?> jsListOfOrds, long beforeDateAsLong) {
        // ORDs are handled one at a time in list order; an unchecked exception on any entry leaves
        // forEach, so later entries are not processed.
        jsListOfOrds.forEach(map -> {
            // Each element must be a map whose $ord entry is the ORD string of a trend object.
            String value = (String)((HashMap<?, ?>) map).get("$ord");
            // The ORD is resolved relative to this component, and the target must be a
            // BTrendObject, otherwise the cast throws ClassCastException.
            BTrendObject trendObject = (BTrendObject)((BOrd.make(value)).resolve(this)).get();

            BTrendRemovingArgs trendRemovingArgs = new BTrendRemovingArgs();
            // The guid is concatenated onto an empty string so the removal args always receive a
            // String form of it.
            trendRemovingArgs.setGuid("" + trendObject.getGuid());
            trendRemovingArgs.setStartedStampRemoving(beforeDateAsLong);
            // One removal request per trend is sent to the device extension, all sharing the same
            // stamp: the client cutoff or -1.
            getNe2DeviceExt().handleNanoTrendRemoving(trendRemovingArgs);
        });
    }

}
