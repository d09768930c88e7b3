/*
 * Extends the nano base component with three jobs: choosing which editor views (agents) a
 * component offers, serving trend records over RPC, and giving readable labels to network-related
 * slots. getAgents starts from the base class's agent list and narrows it by the component's
 * library origin name, sometimes also by its parent's name or nav ord, moving one view to the top.
 * getAllRecords rebuilds the trendObjectsList property from the device extension's trend
 * extensions and returns that same property object. clearOldRecords and clearAllRecords check the
 * device link first, then hand each selected trend's guid to the device extension through
 * clearTrends.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.trends.BTrendObject;
import com.prirara.nE2Link.trends.BTrendObjectsList;
import com.prirara.nE2Link.trends.BTrendRemovingArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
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

@NiagaraType
@NiagaraProperty(name = "trendObjectsList", type = "BTrendObjectsList", defaultValue = "new BTrendObjectsList()", flags = 4)
public class BNanoComponent extends BNanoBaseComponent
{

  /**
   * Holds the trend list that getAllRecords clears and refills on each call, so its contents
   * always reflect the most recent scan.
   */
  public BTrendObjectsList getTrendObjectsList() {
    return (BTrendObjectsList) get(trendObjectsList);
  }

  public void setTrendObjectsList(BTrendObjectsList v) {
    set(trendObjectsList, v, null);
  }

  /**
   * Whether this component is on its device extension's list of permanent subscriptions.
   */
  public boolean isPermanentlySubscribed() {
    // A component with no device extension counts as not permanently subscribed instead of
    // failing, so this check can run at any time.
    BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
    return ne2DeviceExt != null && ne2DeviceExt.getNanoSubscriptionHandler().isPermanentlySubscribed(this);
  }

  @Override
  public Type getType() {
    return TYPE;
  }

  /**
   * Slot behind getTrendObjectsList and setTrendObjectsList; its default is an empty
   * BTrendObjectsList, which getAllRecords later fills.
   */
  public static final Property trendObjectsList = newProperty(4, new BTrendObjectsList(), null);

  public static final Type TYPE = Sys.loadType(BNanoComponent.class);

  // Framework.Core.SystemServices.BackupService
  private static final String BACKUP_MANAGER_VIEW = "nE2Link:NanoBackupManager";
  /**
   * Agent ids that getAgents removes or promotes; the comment above some of these constants names
   * the library origin whose case promotes that view. SHARED_MANAGER_VIEW is removed on every
   * path, so this component never offers it.
   */
  private static final String SHARED_MANAGER_VIEW = "nE2Link:SharedManager";
  // Library.IO.Device
  private static final String LOCAL_IO_MANAGER_VIEW = "nE2Link:LocalIoManager";
  // Library.BACnet.Bacnet
  private static final String BACNET_NETWORK_MANAGER_VIEW = "nE2Link:BacnetNetworkManager";
  // Library.Modbus.Modbus
  private static final String MODBUS_NETWORK_MANAGER_VIEW = "nE2Link:ModbusNetworkManager";
  // Library.BACnet.Device
  private static final String BACNET_POINT_MANAGER_VIEW = "nE2Link:BacnetPointManager";
  // Library.Modbus.Device
  private static final String MODBUS_POINT_MANAGER_VIEW = "nE2Link:ModbusPointManager";
  /**
   * Promoted for a Library.Core.Network component whose parent is named "Modbus", and for a
   * Library.Core.DeviceFolder whose parent's nav ord has no "BACnet".
   */
  private static final String MODBUS_DEVICE_MANAGER = "nE2Link:DeviceManager";
  // Framework.ConfigurationData.ConfigurationDataService
  private static final String CONFIG_DATA_SERVICE_MANAGER_VIEW = "nE2Link:ConfigurationDataServiceManager";
  // Library.Schedules.AnalogSchedule, BinarySchedule, MultistateSchedule
  private static final String ANALOG_BINARY_SCHEDULER_VIEW = "nE2Link:NanoScheduleView";
  // Library.Schedules.Calendar
  private static final String CALENDAR_SCHEDULER_VIEW = "nE2Link:NanoCalendarView";
  /**
   * Promoted only for the Framework.Core.Schema.PlatformTime origin.
   */
  private static final String SET_TIME_VIEW = "nE2Link:NanoSystemDateTimeEd";
  /**
   * Kept only for the Library.Core.Equipment origin, which removes every other listed view and
   * promotes none.
   */
  private static final String DATA_POINT_MANAGER = "nE2Link:DataPointManager";
  /**
   * Kept together with TREND_MAINTENANCE_VIEW only for Library.Trends.Trends, where the
   * display-name predicate decides their order.
   */
  private static final String TREND_MANAGER_VIEW = "nE2Link:TrendsManager";
  /**
   * Promoted for a Library.Core.Network component whose parent is named "BACnet", and for a
   * Library.Core.DeviceFolder whose parent's nav ord contains "BACnet".
   */
  private static final String BACNET_DEVICE_VIEW = "nE2Link:BacnetDeviceManager";
  //Library.Trends.Trends
  private static final String TREND_MAINTENANCE_VIEW = "nE2Link:TrendsMaintenance";
  /**
   * Removed in every branch of getAgents, so this component never offers it.
   */
  private static final String CUSTOM_TABLE_VIEW = "nE2Link:CustomTableView";
    //Library.Tagging.TaggingService
  private static final String TAG_MANAGER_VIEW = "nE2Link:TagManager";
  //Library.Web.WebService
  private static final String WEB_TAGS_MANAGER_VIEW = "nE2Link:WebTagsManager";

  /**
   * Slot names that getDisplayName matches exactly and case-sensitively; each maps to a lexicon
   * key with an English fallback.
   */
  private static final String PROP_NAME_MAC_ADDRESS = "mACAddress";
  private static final String PROP_NAME_IP_ADDRESS = "IPAddress";
  private static final String PROP_NAME_DHCP_ENABLED = "DHCPEnabled";
  private static final String PROP_NAME_DNS_SERVER_1 = "DNSServer1";
  private static final String PROP_NAME_DNS_SERVER_2 = "DNSServer2";
  private static final String PROP_NAME_SET_UTC_TIME = "SetUTCTime";
  private static final String PROP_NAME_SET_HTTP_PORT = "SetHTTPPort";
  /**
   * Differs from PROP_NAME_SET_HTTP_PORT only in case. Both spellings are listed so that either
   * slot name gets the same "Set HTTP Port" label.
   */
  private static final String PROP_NAME_SET_HTTP_PORT_IFNET = "SetHttpPort";
  private static final String PROP_NAME_IFNET = "iFnet";
  private static final String PROP_NAME_SET_IFNET_PORT = "SetIfnetPort";

  @Override
  public AgentList getAgents(Context cx) {
    // Every branch below only removes or reorders entries of the base class's list and never adds
    // one, so a view the base class leaves out stays out.
    AgentList supAgents = super.getAgents(cx);
    // Library components show none of the nineteen views listed above; only agents outside this
    // set remain.
    if (getIsLibraryComponent()) { // for library component
      supAgents.remove(BACKUP_MANAGER_VIEW);
      supAgents.remove(SHARED_MANAGER_VIEW);
      supAgents.remove(LOCAL_IO_MANAGER_VIEW);
      supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
      supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
      supAgents.remove(BACNET_POINT_MANAGER_VIEW);
      supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
      supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
      supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
      supAgents.remove(CALENDAR_SCHEDULER_VIEW);
      supAgents.remove(SET_TIME_VIEW);
      supAgents.remove(MODBUS_DEVICE_MANAGER);
      supAgents.remove(DATA_POINT_MANAGER);
      supAgents.remove(TREND_MANAGER_VIEW);
      supAgents.remove(BACNET_DEVICE_VIEW);
      supAgents.remove(CUSTOM_TABLE_VIEW);
      supAgents.remove(TREND_MAINTENANCE_VIEW);
      supAgents.remove(WEB_TAGS_MANAGER_VIEW);
      supAgents.remove(TAG_MANAGER_VIEW);
    } else {

      // Java's switch on a String calls hashCode on it, so a null origin name would throw
      // NullPointerException here. Each named case promotes at most one view, or a
      // parent-dependent one, and removes the rest; names not listed fall through to default.
      String nanoName = this.getOriginNameFromLibrary();
      switch (nanoName) {
        case "Framework.Core.SystemServices.BackupService":
          supAgents.toTop(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        // Equipment removes eighteen of the nineteen views and leaves DATA_POINT_MANAGER where it
        // is, without promoting it.
        case "Library.Core.Equipment":
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          break;
        case "Library.IO.Device":
          supAgents.toTop(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        case "Library.Core.Network":
          // This first promotion can be undone below: the parent checks remove
          // MODBUS_DEVICE_MANAGER unless the parent is named "Modbus", and a parent named "BACnet"
          // puts BACNET_DEVICE_VIEW on top instead.
          supAgents.toTop(MODBUS_DEVICE_MANAGER);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          // The parent's own nano name is compared exactly. For example, a parent named "BACnet"
          // leaves only BACNET_DEVICE_VIEW of the listed views. A parent that is not a nano
          // component leaves neither device view.
          if (this.getParent() instanceof BNanoComponent) {
            BNanoComponent parentMaybe = (BNanoComponent) this.getParent();
            if (parentMaybe.getNanoName().equals("BACnet")) { //bacnet device
              supAgents.toTop(BACNET_DEVICE_VIEW);
            } else {
              supAgents.remove(BACNET_DEVICE_VIEW);
            }
            if (parentMaybe.getNanoName().equals("Modbus")) { //modbus device
              supAgents.toTop(MODBUS_DEVICE_MANAGER);
            } else {
              supAgents.remove(MODBUS_DEVICE_MANAGER);
            }

          } else {
            supAgents.remove(MODBUS_DEVICE_MANAGER);
            supAgents.remove(BACNET_DEVICE_VIEW);
          }
          break;
        case "Library.BACnet.Device":
          supAgents.toTop(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          supAgents.remove(TREND_MANAGER_VIEW);
          break;
        case "Library.BACnet.Bacnet":
          supAgents.toTop(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          supAgents.remove(TREND_MANAGER_VIEW);
          break;
        case "Library.Modbus.Device":
          supAgents.toTop(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        case "Library.Modbus.Modbus":
          supAgents.toTop(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        case "Library.Schedules.AnalogSchedule":
        case "Library.Schedules.BinarySchedule":
        case "Library.Schedules.MultistateSchedule":
          supAgents.toTop(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          break;
        case "Library.Schedules.Calendar":
          supAgents.toTop(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        case "Framework.Core.Schema.PlatformTime":
          supAgents.toTop(SET_TIME_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        case "Framework.ConfigurationData.ConfigurationDataService":
          supAgents.toTop(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        case "Library.Trends.Trends":
          // Promotes every agent whose display name, taken with a null context, contains "Trend".
          // TREND_MANAGER_VIEW and TREND_MAINTENANCE_VIEW are the only listed views this case
          // keeps.
          supAgents.toTop(f -> f.getDisplayName(null).contains("Trend"));
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        case "Library.Tagging.TaggingService":
          supAgents.toTop(TAG_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          break;
        case "Library.Web.WebService":
          supAgents.toTop(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
        case "Library.Core.DeviceFolder":
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          if (this.getParent() instanceof BNanoComponent) {
            // This is a substring test on the parent's whole nav ord string, so any path segment
            // containing "BACnet" counts. For example, a parent at ".../BACnet/Devices" selects
            // the BACnet device view. Any other path selects the Modbus device manager.
            if (this.getParentComponent().getNavOrd().toString().contains("BACnet")) {
              supAgents.toTop(BACNET_DEVICE_VIEW);
              supAgents.remove(MODBUS_DEVICE_MANAGER);
            } else {
              supAgents.toTop(MODBUS_DEVICE_MANAGER);
              supAgents.remove(BACNET_DEVICE_VIEW);
            }
          } else {
            supAgents.remove(MODBUS_DEVICE_MANAGER);
            supAgents.remove(BACNET_DEVICE_VIEW);
          }
          break;
        case "Library.Core.PointFolder":
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          // The three point-manager views were kept above. Here one is chosen by the parent's nav
          // ord, and BACnet is checked before Modbus, so a path that contains both picks BACnet.
          // If the parent is not a nano component, all three stay in their original order.
          if (this.getParent() instanceof BNanoComponent) {
            if (this.getParentComponent().getNavOrd().toString().contains("BACnet")) {
              supAgents.toTop(BACNET_POINT_MANAGER_VIEW);
              supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
              supAgents.remove(LOCAL_IO_MANAGER_VIEW);
            } else if (this.getParentComponent().getNavOrd().toString().contains("Modbus")) {
              supAgents.toTop(MODBUS_POINT_MANAGER_VIEW);
              supAgents.remove(BACNET_POINT_MANAGER_VIEW);
              supAgents.remove(LOCAL_IO_MANAGER_VIEW);
            }else{
              supAgents.toTop(LOCAL_IO_MANAGER_VIEW);
              supAgents.remove(BACNET_POINT_MANAGER_VIEW);
              supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
            }
          }
          break;
        // Any origin name not matched above, including unrecognised ones, loses all nineteen
        // views, as library components do.
        default:
          supAgents.remove(BACKUP_MANAGER_VIEW);
          supAgents.remove(SHARED_MANAGER_VIEW);
          supAgents.remove(LOCAL_IO_MANAGER_VIEW);
          supAgents.remove(BACNET_NETWORK_MANAGER_VIEW);
          supAgents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          supAgents.remove(BACNET_POINT_MANAGER_VIEW);
          supAgents.remove(MODBUS_POINT_MANAGER_VIEW);
          supAgents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          supAgents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          supAgents.remove(CALENDAR_SCHEDULER_VIEW);
          supAgents.remove(SET_TIME_VIEW);
          supAgents.remove(MODBUS_DEVICE_MANAGER);
          supAgents.remove(DATA_POINT_MANAGER);
          supAgents.remove(TREND_MANAGER_VIEW);
          supAgents.remove(BACNET_DEVICE_VIEW);
          supAgents.remove(CUSTOM_TABLE_VIEW);
          supAgents.remove(TREND_MAINTENANCE_VIEW);
          supAgents.remove(WEB_TAGS_MANAGER_VIEW);
          supAgents.remove(TAG_MANAGER_VIEW);
          break;
      }
    }
    return supAgents;
  }

  @NiagaraRpc(
          permissions = "unrestricted",
          transports =
                  {
                          @Transport(type = TransportType.box),
                          @Transport(type = TransportType.fox),
                          @Transport(type = TransportType.web)})
  public BTrendObjectsList getAllRecords(Context cx) {
    // Writes a trace line to standard output on every call.
    System.out.println("NanoTrendsService. getAllRecords");
    // Clearing first makes the result reflect only the current scan, so repeated calls do not pile
    // up duplicates.
    getTrendObjectsList().clearAll();
    ArrayList<BNanoExtension> trendExtensions = this.getNe2DeviceExt().doGetNanoComponentWithTrendsExtensions();

    for (BNanoExtension trendExtension : trendExtensions) {
      // The trend extension's parent must be a BNanoBaseComponent, otherwise this cast throws.
      // That parent holds the prefixed slots read below.
      BNanoBaseComponent parent = (BNanoBaseComponent) trendExtension.getParent();
      // Takes the first sibling extension whose nano name contains "BacnetTrend". If no sibling
      // matches, get(0) throws IndexOutOfBoundsException and the whole RPC fails.
      BNanoExtension bacnetTrend = Arrays.stream(parent.getChildren(BNanoExtension.class))
              .filter(child -> (child).getNanoName().contains("BacnetTrend"))
              .collect(Collectors.toList()).get(0);
      int extensionId = trendExtension.getExtensionId();
      int bacnetTrendExtensionId = bacnetTrend.getExtensionId();
      // Slot names are built from the extension id. For example, trend extension id 3 and
      // BacnetTrend id 7 read "e3_trendName", "e7_objectId" and "e3_guid" from the same parent.
      String trendDisplayName = ((BStatusString) parent.get("e" + extensionId + "_trendName")).getValue();
      // The int cast drops any fractional part of the numeric value. The name built on the next
      // line looks like "Supply Temp_BacnetId:12".
      int bacnetId = (int) ((BNanoStatusNumeric) parent.get("e" + bacnetTrendExtensionId + "_objectId")).getValue(); // Получить object id
      trendDisplayName = trendDisplayName + "_BacnetId:" + bacnetId;

      // Only the name and guid are filled in. The guid here is what clearTrends later sends back
      // through BTrendRemovingArgs.
      BTrendObject obj = new BTrendObject(); //Собираем модель
      obj.setTrendName(trendDisplayName);
      obj.setGuid(((BStatusString) parent.get("e" + extensionId + "_guid")).getValue());

      // An object that cannot be added is logged and skipped, so one failure does not stop the
      // remaining extensions from being listed.
      try {
        getTrendObjectsList().addTrendObject(obj);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Returns the property instance itself, so the caller receives the same list that the next
    // call will clear.
    return getTrendObjectsList();
  }

  @NiagaraRpc(
          permissions = "ri",
          transports =
                  {
                          @Transport(type = TransportType.box),
                          @Transport(type = TransportType.fox),
                          @Transport(type = TransportType.web)})
  public Boolean clearOldRecords(List<?> jsListOfOrdsAndDate, Context cx) throws Exception {
    System.out.println("NanoTrendsService. clearOldRecords");
    // When the device is not connected, nothing is parsed or removed and the caller gets false.
    if (!isConnected()) return false;

    // Expects a two-element list: index 0 is a list of maps, each with an "$ord" string, and index
    // 1 is a map whose "$millis" entry is a Long timestamp. A different shape makes these casts
    // throw.
    long beforeDateAsLong = (Long) ((HashMap) jsListOfOrdsAndDate.get(1)).get("$millis");
    clearTrends((ArrayList<?>) jsListOfOrdsAndDate.get(0), beforeDateAsLong);
    return true;
  }

  @NiagaraRpc(
          permissions = "ri",
          transports =
                  {
                          @Transport(type = TransportType.box),
                          @Transport(type = TransportType.fox),
                          @Transport(type = TransportType.web)})
  public Boolean clearAllRecords(List<?> jsListOfOrds, Context cx) throws Exception {
    System.out.println("NanoTrendsService. clearAllRecords");
    if (!isConnected()) return false;
    // Passes -1 as the removal stamp where clearOldRecords passes a real millisecond time. How the
    // device extension reads this value is decided there.
    clearTrends((ArrayList<?>) jsListOfOrds.get(0), -1L);
    return true;
  }

  @Override
  public String getDisplayName(Slot slot, Context cx) {
    // Slot names are compared exactly. Any name not listed here, including other spellings, falls
    // through to the base class label.
    switch (slot.getName()) {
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
      // Both spellings of the HTTP port slot share one lexicon key and one fallback label.
      case PROP_NAME_SET_HTTP_PORT:
      case PROP_NAME_SET_HTTP_PORT_IFNET:
        return LEX.get("SlotName.SetHTTPPort", "Set HTTP Port");
      case PROP_NAME_IFNET:
        return LEX.get("SlotName.iFnet", "iFNet");
      case PROP_NAME_SET_IFNET_PORT:
        return LEX.get("SlotName.SetIfnetPort", "Set iFNet Port");
    }
    // The base class supplies labels for all other slots.
    return super.getDisplayName(slot, cx);
  }

  private boolean isConnected() { // проверка связи с девайсом
    // Returns true only when the device extension reports exactly BBoolean.TRUE; any other value
    // counts as disconnected.
    if (this._ne2DeviceExt.isConnected() == BBoolean.TRUE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Sends one removal request per ord, in list order. If resolving an ord or casting its target to
   * BTrendObject throws, the exception leaves forEach, so later entries are not sent.
   */
  private void clearTrends(ArrayList<?> jsListOfOrds, long beforeDateAsLong) {
    jsListOfOrds.forEach(map -> {
      String value = (String) ((HashMap) map).get("$ord");
      // Ords are resolved relative to this component. The target must be a BTrendObject, such as
      // the ones getAllRecords adds to trendObjectsList.
      BTrendObject trendObject = (BTrendObject) BOrd.make(value).resolve(this).get();
      BTrendRemovingArgs trendRemovingArgs = new BTrendRemovingArgs();
      // Concatenating with an empty string turns the guid into a String for the setter and yields
      // "null" if the guid is null.
      trendRemovingArgs.setGuid("" + trendObject.getGuid());
      trendRemovingArgs.setStartedStampRemoving(beforeDateAsLong);
      // Each request goes straight to the device extension; this method does not check whether the
      // removal succeeded.
      this.getNe2DeviceExt().handleNanoTrendRemoving(trendRemovingArgs);
    });
  }
}
