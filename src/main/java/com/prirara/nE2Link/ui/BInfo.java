/*
 * Builds an information page for an nE2Link device extension and refreshes it every four seconds
 * while the view is active. doLoadValue lays out a picture above a two-column grid of thirteen
 * fixed-size labels. It then registers for events and, when the device is connected and no
 * application load is running, looks up and leases the System, Platform, Performance, Time and
 * License components under Root and requests permanent subscriptions for them.
 * doStartPollingValues rewrites every label from those components' slot values and schedules the
 * hidden startPollingValues action to call it again, which forms the polling loop. deactivated
 * cancels the pending poll and unsubscribes everything recorded in subscribed, and activated
 * restarts the loop.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;

import java.util.ArrayList;

import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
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
 * Makes the view an agent on nE2Link:Ne2DeviceExt; the hidden startPollingValues action is what
 * the poll timer fires, and invoking it runs doStartPollingValues.
 */
@NiagaraType(
   agent = @AgentOn(
      types = { "nE2Link:Ne2DeviceExt" }
   )
)
@NiagaraAction(
   name = "startPollingValues",
   flags = Flags.HIDDEN
)
public class BInfo extends BSwitchableView
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
/*@ $com.prirara.nE2Link.ui.BInfo(1917357061)1.0$ @*/

//-------------------------------------------------------------------------
// Action "startPollingValues"
//-------------------------------------------------------------------------

/** 
 * startPollingValues action.
 * @return the action for the slot.  Invoke with
 * the invoke(Action, Argument, Context) or
 * asyncInvoke(Action, Argument, Context) methods.
 */
public static final Action startPollingValues = newAction(Flags.HIDDEN,null);

/** 
 * Invoke startPollingValues.
 */
public void startPollingValues() { invoke(startPollingValues,null,null); }

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

@Override 
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BInfo.class);

//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    //region PRIVATE MEMBERS

    //@formatter:off
    BNe2DeviceExt ne2DeviceExt;
    // Components under the device's Root, set by registerRequiredComponents; they are null before
    // the first registration and are reset to null whenever the application is not loaded, and a
    // null field makes its update methods print "--".
    BNanoComponent systemComp;
    BNanoComponent platformComp;
    // A null performanceComp makes every doStartPollingValues call run registerRequiredComponents
    // again, so the lookup is retried each poll while the device is not ready or has no
    // Performance component.
    BNanoComponent performanceComp;
    BNanoComponent timeComp;
    BNanoComponent licenseComp;

    // Source of the model, serial number and OS version labels; it is set on every
    // registerRequiredComponents call, even when Root is not available.
    BSoftwareManager softwareManager;

    
    // Created anew by each doLoadValue; every update method writes into one of these, so
    // doLoadValue must have run before any update or poll.
    BLabel lblCommunicationStatus;
    BLabel lblStatus;
    BLabel lblDeviceName;
    BLabel lblDeviceModel;
    BLabel lblSerialNumber;
    BLabel lblOsVersion;
    BLabel lblIOs;
    BLabel lblInterfaces;
    BLabel lblCurrentTime;
    BLabel lblUptime;
    BLabel lblCpuLoad;
    BLabel lblAvailableDatapoints;
    BLabel lblMemoryUsage;

    // Taken from the "range" facet of System's deviceStatus property; updateStatus uses it to turn
    // the enum ordinal into display text.
    BEnumRange deviceStatusRange;
    
    // Free-memory limits read from the Performance component. Both fall back to 0 when that
    // component is missing or a read fails, which keeps the memory label white and measures the
    // percentage against the full maximum.
    double lowMemoryThreshold;
    double noMemoryThreshold;
    Context context;
    //@formatter:on

    //endregion

    //region METHODS

    /**
     * Builds the info page for the loaded device extension, registers the
     * required device components and starts polling their values.
     *
     * @param v the device extension
     * @param c the context
     */
    @Override
    public void doLoadValue(BObject v, Context c) throws Exception
    {
        super.doLoadValue(v, c);

        // The loaded value must be a BNe2DeviceExt; anything else throws ClassCastException before
        // any layout is built.
        ne2DeviceExt = (BNe2DeviceExt)v;

        // Image
        // _________________________________
        BCanvasPane picPane = new BCanvasPane();
        // The picture sits on a 1200 by 600 canvas scaled with fitRatio, so it keeps its aspect
        // ratio as the pane resizes.
        picPane.setViewSize(BSize.make(1200, 600));
        picPane.setScale(BScaleMode.fitRatio);

        BPicture pic = new BPicture();
        pic.setImage(BImage.make("module://nE2Link/rc/images/info_page.png"));
        picPane.add(null, pic);

        // Two columns, so the thirteen labels added below fill seven rows in add order, and the
        // memory label stands alone in the last row.
        BGridPane deviceInfoPane = new BGridPane(2);
        BScrollPane scrollPane = new BScrollPane(deviceInfoPane);
        scrollPane.setBorderPolicy(BScrollBarPolicy.asNeeded);
        // The inner pane never scrolls sideways; horizontal overflow is left to the outer content
        // pane built below.
        scrollPane.setHpolicy(BScrollBarPolicy.never);

        deviceInfoPane.setRowAlign(BValign.top);
        deviceInfoPane.setRowGap(3);
        deviceInfoPane.setColumnAlign(BHalign.left);
        deviceInfoPane.setColumnGap(10);
        deviceInfoPane.setUniformColumnWidth(true);

        //1
        lblCommunicationStatus = new BLabel("", BHalign.left);
        BConstrainedPane cpCommunicationStatus = new BConstrainedPane(lblCommunicationStatus);
        // Every cell uses this same 250 by 20 size, wrapped in a border of 6 with insets of 5.
        cpCommunicationStatus.setFixedSize(250, 20);
        updateCommunicationStatus();

        deviceInfoPane.add(null, new BBorderPane(cpCommunicationStatus,
            BBorder.make(6), BInsets.make(5)));

        //2
        lblStatus = new BLabel("", BHalign.left);
        BConstrainedPane cpStatus = new BConstrainedPane(lblStatus);
        cpStatus.setFixedSize(250, 20);
        // At this point registerRequiredComponents has not yet run for this load. The update calls
        // therefore see the component fields as the previous load left them, null on the first
        // load, and most labels read "--" until doStartPollingValues refreshes them at the end of
        // this method.
        updateStatus();

        deviceInfoPane.add(null, new BBorderPane(cpStatus,
            BBorder.make(6), BInsets.make(5)));

        //3
        lblDeviceName = new BLabel("", BHalign.left);
        BConstrainedPane cpDeviceName = new BConstrainedPane(lblDeviceName);
        cpDeviceName.setFixedSize(250, 20);
        updateDeviceName();

        deviceInfoPane.add(null, new BBorderPane(cpDeviceName,
            BBorder.make(6), BInsets.make(5)));

        //4
        lblDeviceModel = new BLabel("", BHalign.left);
        BConstrainedPane cpDeviceModel = new BConstrainedPane(lblDeviceModel);
        cpDeviceModel.setFixedSize(250, 20);
        updateDeviceModel();

        deviceInfoPane.add(null, new BBorderPane(cpDeviceModel,
            BBorder.make(6), BInsets.make(5)));

        //5
        lblSerialNumber = new BLabel("", BHalign.left);
        BConstrainedPane cpSerialNumber = new BConstrainedPane(lblSerialNumber);
        cpSerialNumber.setFixedSize(250, 20);
        updateSerialNumber();

        deviceInfoPane.add(null, new BBorderPane(cpSerialNumber,
            BBorder.make(6), BInsets.make(5)));

        //6
        lblOsVersion = new BLabel("", BHalign.left);
        BConstrainedPane cpOsVersion = new BConstrainedPane(lblOsVersion);
        cpOsVersion.setFixedSize(250, 20);
        updateOsVersion();

        deviceInfoPane.add(null, new BBorderPane(cpOsVersion,
            BBorder.make(6), BInsets.make(5)));

        //7
        lblIOs = new BLabel("", BHalign.left);
        BConstrainedPane cpIOs = new BConstrainedPane(lblIOs);
        cpIOs.setFixedSize(250, 20);
        updateIOs();

        deviceInfoPane.add(null, new BBorderPane(cpIOs,
            BBorder.make(6), BInsets.make(5)));

        //8
        lblInterfaces = new BLabel("", BHalign.left);
        BConstrainedPane cpInterfaces = new BConstrainedPane(lblInterfaces);
        cpInterfaces.setFixedSize(250, 20);
        updateInterfaces();

        deviceInfoPane.add(null, new BBorderPane(cpInterfaces,
            BBorder.make(6), BInsets.make(5)));

        //9
        lblCurrentTime = new BLabel("", BHalign.left);
        BConstrainedPane cpCurrentTime = new BConstrainedPane(lblCurrentTime);
        cpCurrentTime.setFixedSize(250, 20);
        updateCurrentTime();

        deviceInfoPane.add(null, new BBorderPane(cpCurrentTime,
            BBorder.make(6), BInsets.make(5)));

        //10
        lblUptime = new BLabel("", BHalign.left);
        BConstrainedPane cpUptime = new BConstrainedPane(lblUptime);
        cpUptime.setFixedSize(250, 20);
        updateUptime();

        deviceInfoPane.add(null, new BBorderPane(cpUptime,
            BBorder.make(6), BInsets.make(5)));

        //11
        lblCpuLoad = new BLabel("", BHalign.left);
        BConstrainedPane cpCpuLoad = new BConstrainedPane(lblCpuLoad);
        cpCpuLoad.setFixedSize(250, 20);
        updateCpuLoad();

        deviceInfoPane.add(null, new BBorderPane(cpCpuLoad,
            BBorder.make(6), BInsets.make(5)));

        //12
        lblAvailableDatapoints = new BLabel("", BHalign.left);
        BConstrainedPane cpAvailableDatapoints = new BConstrainedPane(lblAvailableDatapoints);
        cpAvailableDatapoints.setFixedSize(250, 20);
        updateAvailableDatapoints();

        deviceInfoPane.add(null, new BBorderPane(cpAvailableDatapoints,
            BBorder.make(6), BInsets.make(5)));

        //13
        lblMemoryUsage = new BLabel("", BHalign.left);
        BConstrainedPane cpMemoryUsage = new BConstrainedPane(lblMemoryUsage);
        cpMemoryUsage.setFixedSize(250, 20);
        // With no Performance component and thresholds at 0, GetPercentUsage(0) gives 0, so the
        // label first shows 0 on white.
        updateMemoryUsage();

        deviceInfoPane.add(null, new BBorderPane(cpMemoryUsage,
            BBorder.make(6), BInsets.make(5)));

        // A single column stacks the picture above the label grid with a gap of 30 between them.
        BGridPane globalPane = new BGridPane(1);
        globalPane.setRowGap(30);
        globalPane.setValign(BValign.center);
        globalPane.setColumnAlign(BHalign.center);
        globalPane.add(null, picPane);
        globalPane.add(null, scrollPane);

        BScrollPane content = new BScrollPane(globalPane);
        content.setBorderPolicy(BScrollBarPolicy.asNeeded);
        content.setHpolicy(BScrollBarPolicy.asNeeded);
        setContent(content);

        // Register for the nano device.
        registerForComponentEvents(ne2DeviceExt);
        // Registering before the first poll lets that poll read real values; doStartPollingValues
        // repeats the registration only while performanceComp is still null.
        registerRequiredComponents();
        // Start the polling process.
        doStartPollingValues();
    }

    // True only when the link status is connected and the extension reports no application load in
    // progress; registerRequiredComponents looks up Root only then.
    private boolean isApplicationLoaded()
    {
        return ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected) &&
            !ne2DeviceExt.getApplicationIsLoading();
    }

    protected void registerRequiredComponents()
    {
        registerForComponentEvents(ne2DeviceExt);

        softwareManager = ne2DeviceExt.getSoftwareManager();
        // The software manager is set and loaded before the Root check, so updateDeviceModel,
        // updateSerialNumber and updateOsVersion read from it even when the component fields are
        // cleared below.
        softwareManager.loadSlots();

        BNanoBaseComponent root =
            isApplicationLoaded() ? (BNanoBaseComponent)ne2DeviceExt.get("Root") : null;

        if (root != null)
        {
            // Each component is leased before its children are fetched with get. System, Platform
            // and License are required: a missing one throws a NullPointerException out of this
            // method. Performance and Time are optional and are skipped when absent.
            root.lease();

            ArrayList<BNanoComponent> componentsToSubscribe = new ArrayList<>();

            systemComp = (BNanoComponent)root.get("System");
            systemComp.lease();
            componentsToSubscribe.add(systemComp);

            Property deviceStatusProperty = systemComp.getProperty("deviceStatus");
            // A missing facet leaves the range null; updateStatus then hits an exception inside
            // its try and shows "--".
            deviceStatusRange = (BEnumRange)deviceStatusProperty.getFacets().getFacet("range");

            platformComp = (BNanoComponent)systemComp.get("Platform");
            platformComp.lease();
            componentsToSubscribe.add(platformComp);

            performanceComp = (BNanoComponent)platformComp.get("Performance");
            if (performanceComp != null)
            {
                performanceComp.lease();
                componentsToSubscribe.add(performanceComp);
            }

            timeComp = (BNanoComponent)platformComp.get("Time");
            if (timeComp != null)
            {
                timeComp.lease();
                componentsToSubscribe.add(timeComp);
            }

            licenseComp = (BNanoComponent)systemComp.get("License");
            licenseComp.lease();
            componentsToSubscribe.add(licenseComp);

            // The same array feeds both the event registration and the subscription, so both cover
            // the same three to five components.
            BNanoBaseComponent[] componentsToSubscribeArray =
                componentsToSubscribe.toArray(new BNanoBaseComponent[0]);

            registerForComponentEvents(componentsToSubscribeArray, 0);

            // The subscription is requested only while connected, but the event registration above
            // happens either way.
            if (ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(
                BConnectionStatus.connected))
            {
                subscribeToNanoDevice(componentsToSubscribeArray);
            }

            // With no Performance component the first get throws a NullPointerException, which is
            // caught here, so both thresholds become 0. A failure on the second read also resets
            // the first value.
            try
            {
                noMemoryThreshold =
                    ((BStatusNumeric)performanceComp.get("noMemoryThreshold")).getValue();
                lowMemoryThreshold =
                    ((BStatusNumeric)performanceComp.get("lowMemoryThreshold")).getValue();
            }
            catch (Exception ex)
            {
                noMemoryThreshold = 0;
                lowMemoryThreshold = 0;
            }
        }
        else
        {
            // Clearing every component and threshold makes each label show "--" (memory shows 0 on
            // white), and the null performanceComp makes the next poll try the registration again.
            systemComp = null;
            platformComp = null;
            timeComp = null;
            performanceComp = null;
            licenseComp = null;
            noMemoryThreshold = 0;
            lowMemoryThreshold = 0;
        }
    }

    protected void subscribeToNanoDevice(BNanoBaseComponent... componentsToSubscribe)
    {
        // A null array returns without a request; an empty array still sends a request with no
        // components.
        if (componentsToSubscribe == null)
        {
            return;
        }

        // All given components go into one request, including any already recorded. Only the
        // subscribed list skips duplicates, so it holds each component once for
        // unsubscribeAllFromNanoDevice.
        BNanoPermanentSubscriptionArg toSubscribe =
            new BNanoPermanentSubscriptionArg(getCurrentContext());

        for (BNanoBaseComponent componentToSubscribe : componentsToSubscribe)
        {
            toSubscribe.addComponent(componentToSubscribe);
            if (!subscribed.contains(componentToSubscribe))
            {
                subscribed.add(componentToSubscribe);
            }
        }

        ne2DeviceExt.requestNanoPermanentSubscription(toSubscribe);
    }

    protected void unsubscribeAllFromNanoDevice()
    {
        // toArray takes a snapshot, so unsubscribeFromNanoDevice can remove entries from
        // subscribed while it walks the array, with no ConcurrentModificationException.
        unsubscribeFromNanoDevice(subscribed.toArray(new BNanoBaseComponent[0]));
    }

    protected void unsubscribeFromNanoDevice(BNanoBaseComponent... componentsToUnsubscribe)
    {
        if (componentsToUnsubscribe == null)
        {
            return;
        }

        BNanoPermanentUnsubscriptionArg toUnsubscribe =
            new BNanoPermanentUnsubscriptionArg(getCurrentContext());

        for (BNanoBaseComponent componentToUnsubscribe : componentsToUnsubscribe)
        {
            toUnsubscribe.addComponent(componentToUnsubscribe);
            // Components missing from subscribed are still put in the request; only the
            // bookkeeping is skipped for them.
            if (subscribed.contains(componentToUnsubscribe))
            {
                subscribed.remove(componentToUnsubscribe);
            }
        }

        ne2DeviceExt.requestNanoPermanentUnsubscription(toUnsubscribe);
    }

    @Override
    public void deactivated()
    {
        super.deactivated();

        // The ticket is cancelled but stays non-null; activated relies on this to tell that a poll
        // loop existed and should restart.
        if (pollTicket != null)
        {
            pollTicket.cancel();
        }

        // Releases every recorded component and leaves subscribed empty.
        unsubscribeAllFromNanoDevice();
    }

    @Override
    public void activated()
    {
        super.activated();

        // Polling resumes only when it was started by a previous load.
        if (pollTicket != null)
        {
            // Runs one poll at once, and that poll schedules the next.
            doStartPollingValues();
        }
    }

    // Handler for the startPollingValues action. It refreshes every label in the same order
    // doLoadValue builds them, then arms a single four-second timer that invokes the action again,
    // so the loop keeps itself going until deactivated cancels the ticket.
    public void doStartPollingValues()
    {
        // A null performanceComp covers both a device that was not ready at the last registration
        // and one without a Performance component, so in either case the lookup and subscription
        // are retried on every poll.
        if (performanceComp == null)
        {
            registerRequiredComponents();
        }

        updateCommunicationStatus();
        updateStatus();
        updateDeviceName();
        updateDeviceModel();
        updateSerialNumber();
        updateOsVersion();
        updateIOs();
        updateInterfaces();
        updateCurrentTime();
        updateUptime();
        updateCpuLoad();
        updateAvailableDatapoints();
        updateMemoryUsage();

        // Schedule the next poll
        if (pollTicket != null)
        {
            // Cancelling first keeps at most one timer pending, for example when activated starts
            // a poll while an older ticket exists; without it each activation would add another
            // loop.
            pollTicket.cancel();
        }
        // Clock.schedule fires once, so each run must schedule the next one; after four seconds
        // the action is invoked on this view.
        pollTicket = Clock.schedule(this, BRelTime.makeSeconds(4), startPollingValues, null);
    }

    private void updateCommunicationStatus()
    {
        // The loading flag is passed to getDisplayText with the status. Unlike the other labels,
        // this one reads no component and has no "--" fallback, so an exception here propagates to
        // the caller.
        String status = ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().
            getDisplayText(ne2DeviceExt.getApplicationIsLoading());
        lblCommunicationStatus.setText(LEX.getText("Info.communicationStatus", new Object[]{status}));
    }

    private void updateDeviceName()
    {
        // Each update method starts from "--" and replaces it only on a successful read. Any
        // exception, such as a missing slot or a value of another type failing the cast, is
        // swallowed and leaves "--".
        String deviceName = "--";
        try
        {
            if (platformComp != null)
            {
                deviceName =
                    ((BStatusString)platformComp.get("deviceName")).getValue();
            }
        }
        catch (Exception ignored)
        {
        }

        lblDeviceName.setText(LEX.getText("Info.deviceName", new Object[]{deviceName}));
    }

    private void updateDeviceModel()
    {
        String deviceModel = "--";
        try
        {
            if (softwareManager != null)
            {
                deviceModel = softwareManager.getModel();
            }
        }
        catch (Exception ignored)
        {
        }

        lblDeviceModel.setText(LEX.getText("Info.deviceModel", new Object[]{deviceModel}));
    }

    private void updateSerialNumber()
    {
        String serialNo = "--";
        try
        {
            if (softwareManager != null)
            {
                // %.0f needs a floating-point value and prints it with no decimals: 12345678.0
                // shows as 12345678 rather than the 1.2345678E7 of Double.toString. A value of
                // another type throws, and the label falls back to "--".
                serialNo =
                    String.format("%.0f", softwareManager.getSerialNumber());
            }
        }
        catch (Exception ignored)
        {
        }

        lblSerialNumber.setText(LEX.getText("Info.serialNumber", new Object[]{serialNo}));
    }

    private void updateOsVersion()
    {
        String osVersion = "--";
        try
        {
            if (softwareManager != null)
            {
                osVersion = softwareManager.getOSVersion();
            }
        }
        catch (Exception ignored)
        {
        }

        lblOsVersion.setText(LEX.getText("Info.osVersion", new Object[]{osVersion}));
    }

    /**
     * Returns the substring of a string up to a specified character, or, in
     * other words, before the first occurrence of that character.
     *
     * @param in           - a string
     * @param endCharacter - the character to search
     * @return the desired substring, or the entire string if the end char cannot be found
     */
    private String substringBefore(String in, char endCharacter)
    {
        // Null or empty input is returned unchanged.
        if (in == null || in.isEmpty())
        {
            // Invalid string, so making this method bomb-proof
            return in;
        }

        int posEndChar = in.indexOf(endCharacter);
        // For "8 (x)" and '(' the result is "8 ", which callers trim to "8"; without a '(' the
        // whole string comes back.
        return posEndChar == -1 ? in : in.substring(0, posEndChar);
    }

    private void updateIOs()
    {
        String strAO = "--";
        String strDO = "--";
        String strTO = "--";
        String strUI = "--";
        String strDI = "--";

        try
        {
            if (platformComp != null)
            {
                // Each slot value is turned into text with toString and cut at its first '('. All
                // five reads share one try, so a failure keeps the values already read and leaves
                // the rest at "--".
                strAO = substringBefore(platformComp.get("analogOutputs").toString(), '(').trim();
                strDO = substringBefore(platformComp.get("digitalOutputs").toString(), '(').trim();
                strTO = substringBefore(platformComp.get("triacOutputs").toString(), '(').trim();
                strUI = substringBefore(platformComp.get("universalInputs").toString(), '(').trim();
                strDI = substringBefore(platformComp.get("digitalInputs").toString(), '(').trim();
            }
        }
        catch (Exception ignored)
        {
        }

        lblIOs.setText(LEX.getText("Info.IO", new Object[]{strAO, strDO, strTO, strUI, strDI}));
    }

    private void updateStatus()
    {
        String status = "--";
        try
        {
            if (systemComp != null)
            {
                // The ordinal is mapped through deviceStatusRange, so the shown text follows the
                // range facet of System's deviceStatus property.
                status = deviceStatusRange.getDisplayTag(((BStatusEnum)systemComp.get("deviceStatus")).
                    getValue().getOrdinal(), getCurrentContext());
            }
        }
        catch (Exception ignored)
        {
        }

        lblStatus.setText(LEX.getText("Info.deviceStatus", new Object[]{status}));
    }

    private void updateInterfaces()
    {
        String serialPorts = "--";
        String ethernet = "--";
        try
        {
            if (platformComp != null)
            {
                serialPorts =
                    substringBefore(((BStatusString)platformComp.get("serialPorts")).getValue(), '(').trim();
            }
            // This read sits outside the null check; with no platformComp it throws inside the
            // try, so both values stay "--". Unlike the serial ports value, it is only trimmed and
            // not cut at '('.
            ethernet = ((BStatusString)platformComp.get("ethernetInterfaces")).getValue().trim();
        }
        catch (Exception ignored)
        {
        }

        lblInterfaces.setText(LEX.getText("Info.interfaces", new Object[]{serialPorts, ethernet}));
    }

    private void updateCurrentTime()
    {
        String currentTime = "--";
        try
        {
            if (timeComp != null)
            {
                // The slot value's toString is shown as is, with no extra formatting.
                currentTime =
                    timeComp.get("currentTime").toString();
            }
        }
        catch (Exception ignored)
        {
        }

        lblCurrentTime.setText(LEX.getText("Info.currentTime", new Object[]{currentTime}));
    }

    private void updateUptime()
    {
        String strDays = "--";
        String strHours = "--";
        String strMinutes = "--";
        String strSeconds = "--";

        try
        {
            if (performanceComp != null)
            {
                // Casting to int truncates any fraction; the divisions below treat the value as
                // seconds.
                int intUptime =
                    (int)((BStatusNumeric)performanceComp.get("uptime")).getNumeric();

                // For example, 93784 gives 1 day with 7384 left, then 2 hours with 184 left, then
                // 3 minutes and 4 seconds, shown as "1", "02", "03", "04".
                int days = intUptime / (60 * 60 * 24);
                strDays = String.valueOf(days);
                intUptime %= (60 * 60 * 24);

                int hours = intUptime / (60 * 60);
                strHours = String.format("%02d", hours);
                intUptime %= (60 * 60);

                int minutes = intUptime / 60;
                strMinutes = String.format("%02d", minutes);
                intUptime %= 60;

                int seconds = intUptime;
                strSeconds = String.format("%02d", seconds);
            }
        }
        catch (Exception ignored)
        {
        }

        lblUptime.setText(LEX.getText("Info.uptime", new Object[]{strDays, strHours, strMinutes, strSeconds}));
    }

    private void updateCpuLoad()
    {
        String cpuLoad = "--";
        try
        {
            if (performanceComp != null)
            {
                // Truncated toward zero, so 37.9 shows as 37.
                cpuLoad =
                    String.valueOf((int)((BStatusNumeric)performanceComp.get("cpuUsage")).getValue());
            }
        }
        catch (Exception ignored)
        {
        }

        lblCpuLoad.setText(LEX.getText("Info.cpuLoad", new Object[]{cpuLoad}));
    }

    private void updateAvailableDatapoints()
    {
        String availableDatapoints = "--";
        try
        {
            if (licenseComp != null)
            {
                // Truncated to a whole number in the same way as the CPU load.
                availableDatapoints = String.valueOf(
                    (int)((BStatusNumeric)licenseComp.get("availableDataPoints")).getValue());
            }
        }
        catch (Exception ignored)
        {
        }

        lblAvailableDatapoints.setText(LEX.getText("Info.availableDatapoints", new Object[]{availableDatapoints}));
    }

    private void updateMemoryUsage()
    {
        double memoryFree = 0;

        try
        {
            if (performanceComp != null)
            {
                // Without a Performance component memoryFree stays 0.
                memoryFree =
                    ((BStatusNumeric)performanceComp.get("availableFrameworkMemory")).getValue();
            }
            // The text is set before the colour is chosen. Red is tested first, so with thresholds
            // of 1000 and 5000, a value of 800 gives red, 3000 gives orange and 6000 gives white.
            lblMemoryUsage.setText(LEX.getText("Info.memory", new Object[]{GetPercentUsage(memoryFree)}));

            if (memoryFree < noMemoryThreshold)
            {
                lblMemoryUsage.setBackground(BColor.red.toBrush());
            }
            else if (memoryFree < lowMemoryThreshold)
            {
                lblMemoryUsage.setBackground(BColor.orange.toBrush());
            }
            else
            {
                lblMemoryUsage.setBackground(BColor.white.toBrush());
            }
        }
        catch (Exception ignored)
        {
            // On failure only the text is reset; the background keeps the colour from the last
            // successful poll.
            lblMemoryUsage.setText(LEX.getText("Info.memory", new Object[]{"--"}));
        }
    }

    private int GetPercentUsage(double memoryFree)
    {
        // 256 * 32 * 1024 is 8,388,608, computed in int without overflow.
        double maxMemory = 256 * 32 * 1024;
        double allToAllocate = maxMemory - noMemoryThreshold;
        double freeToAllocate = memoryFree - noMemoryThreshold;

        // The ratio is free memory above noMemoryThreshold over the room above it, clamped at 0
        // and truncated. With threshold 388608 and memoryFree 4388608, it is 4,000,000 /
        // 8,000,000, which gives 50; free memory at or below the threshold gives 0.
        return (int)(Math.max((freeToAllocate) / allToAllocate, 0) * 100);
    }

    //endregion

    //region Private Fields
    ArrayList<BNanoBaseComponent> subscribed = new ArrayList<>();
    // The pending poll timer. Each doStartPollingValues replaces it, and deactivated cancels it
    // without clearing it, so it is null only before the first poll.
    Clock.Ticket pollTicket;
    //endregion
}
