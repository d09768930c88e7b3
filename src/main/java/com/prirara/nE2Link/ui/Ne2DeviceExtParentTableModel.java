/*
 * Drives a Workbench component table whose rows are the components that BNe2LinkService lists as
 * owners of a BNe2DeviceExt. Its columns read from the owner, its extension, the extension's
 * communication settings or its software manager. initRows batch-resolves the service's ord list
 * and passes the owners to setRows, which clears the old rows and adds each new one. Adding a row
 * registers the attached view for events on the owner and those three related components, and
 * removing rows unregisters them, so a view must be attached before rows change. Matching property
 * changes call updateTable, and columns may supply their own alignment.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoConfig;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.services.BNe2UsbDevice;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.tridium.modbusTcp.BModbusTcpDevice;

import java.util.Objects;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.naming.BOrdList;
import javax.baja.naming.BatchResolve;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.enums.BHalign;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.view.BWbComponentView;

public class Ne2DeviceExtParentTableModel extends ComponentTableModel implements BWbComponentView.Attachable {

    /**
     * Lexicon for this class; DisplayNameCol takes the prefix it shows for most owners from here.
     */
    static final Lexicon LEX = Lexicon.make(Ne2DeviceExtParentTableModel.class);
    /**
     * Placeholder that the property, address and status columns return when the row has no
     * BNe2DeviceExt.
     */
    static String INVALID_COL_VALUE = "--";



    /**
     * Kept alongside the base class's columns so getColumn can index them; the constructor and
     * setColumns keep both in step.
     */
    ComponentTableModel.Column[] columns = new ComponentTableModel.Column[0];

    /**
     * Set by attached and cleared by detached; registerForComponentEvent and
     * unregisterForComponentEvents throw IllegalStateException while it is null.
     */
    BWbComponentView view;


    public Ne2DeviceExtParentTableModel (ComponentTableModel.Column[] columns) {
        super(columns);
        this.columns = columns;

    }
    public BWbComponentView getView() {
        return view;
    }

    @Override
    public void attached(BWbComponentView view) {
        this.view = view;

    }

    @Override
    public void detached(BWbComponentView view) {
        this.view = null;
    }

    /**
     * Only property-changed events are handled. The condition groups as "comms settings changed"
     * OR "software manager changed" OR "extension changed AND the slot is applicationIsLoading",
     * because && binds tighter than ||. Any other property change on the extension is ignored.
     */
    public void handleComponentEvent(BComponentEvent componentEvent) {



        // event id 0: property changed
        if (componentEvent.getId() == 0)
        {
            if( componentEvent.getSourceComponent().getType().is(BNanoConfigComms.TYPE) ||
                    componentEvent.getSourceComponent().getType().is(BSoftwareManager.TYPE) ||
                    componentEvent.getSourceComponent().getType().is(BNe2DeviceExt.TYPE) &&
                            componentEvent.getSlot().equals(BNe2DeviceExt.applicationIsLoading))  {
                updateTable();
            }
        }
    }

    /**
     * Resolves every ord in the service's list in one batch, using the service as the base, and
     * makes the resolved components the rows. The view must already be attached, because setRows
     * registers each row for events.
     */
    public  void initRows(BNe2LinkService ne2LinkService)
   {

       BOrdList nanoDeviceOrds = ne2LinkService.getNe2DeviceExtParents();
       BatchResolve br = new BatchResolve(nanoDeviceOrds.toArray()); // Making sure all BNe2DeviceExt in the Station are loaded

       BComponent[] nE2DeviceExtOwners = br.resolve(ne2LinkService).getTargetComponents();

       setRows(nE2DeviceExtOwners); // update rows of the table

   }

    /**
     * Clears and refills the rows inside the model's lock, so other code synchronized on this
     * model never sees a half-built row set. It then calls updateTable(true) once, outside the
     * lock; an empty array leaves the table empty.
     */
    @Override
    public void setRows(BComponent[] components) {
        synchronized (this) {
            removeAllRows();
            for (BComponent c : components) {
                addRow(c);
            }
        }
        updateTable(true);
    }

    @Override
    public void addRow(BComponent component) {
        registerForComponentEvent(component);
        super.addRow(component);
    }

    @Override
    public void removeAllRows() {

        for(int i=0; i<getRowCount(); i++)
        {
            BComponent component = getComponentAt(i);
            unregisterForComponentEvents(component);
        }

        super.removeAllRows();
    }

    @Override
    public boolean removeRow(BComponent component) {

        unregisterForComponentEvents(component);

        return super.removeRow(component);
    }

    @Override
    public void setColumns(ComponentTableModel.Column[] columns)
    {
        this.columns = columns;
        super.setColumns(columns);
    }

    /**
     * Indexes the locally kept columns, so an index outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public ComponentTableModel.Column getColumn(int col) {
        return columns[col];
    }



    /**
     * Registers the view for the owner and, if it has a BNe2DeviceExt, for the extension, its
     * communication settings and its software manager. These are the sources handleComponentEvent
     * reacts to. Each registration is checked first, so calling this twice for one owner registers
     * each component once.
     */
    protected void registerForComponentEvent(BComponent component) {

        if (view == null) {throw new IllegalStateException("Call initRows() before calling registerForComponentEvents");}

            // Slots are loaded before the getChildren lookup below, so that lookup can find the
            // owner's extension.
            component.loadSlots();
            if (!view.isRegisteredForComponentEvents(component)) {
                view.registerForComponentEvents(component);
            }

            BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt(component);
            if (nE2DeviceExt != null) {

                nE2DeviceExt.loadSlots();

                if (!view.isRegisteredForComponentEvents(nE2DeviceExt)) {
                    view.registerForComponentEvents(nE2DeviceExt);
                }
                // We will be also registering the nE2DeviceExt's communication settings
                nE2DeviceExt.getConfig().loadSlots();
                BNanoConfigComms communicationSettings = getCommunicationSettings(component);
                communicationSettings.loadSlots();
                // We will be also registering the nE2DeviceExt's SoftwareManager
                BSoftwareManager softwareManager = getSoftwareManager(component);
                softwareManager.loadSlots();

                if (!view.isRegisteredForComponentEvents(communicationSettings))
                {
                    view.registerForComponentEvents(communicationSettings);
                }

                if (!view.isRegisteredForComponentEvents(softwareManager))
                {
                    view.registerForComponentEvents(softwareManager);
                }

            }

    }

    /**
     * Undoes registerForComponentEvent for the owner and, when it has an extension, for that
     * extension and its two related components; unlike registration it does not check first.
     */
    protected void unregisterForComponentEvents(BComponent component) {

        if (view == null) {throw new IllegalStateException("Call initRows() before calling unregisterForComponentEvents");}

        view.unregisterForComponentEvents(component);

        BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt(component);
        if (nE2DeviceExt != null) {
            view.unregisterForComponentEvents(nE2DeviceExt);

            BNanoConfigComms communicationSettings = getCommunicationSettings(component);
            view.unregisterForComponentEvents(communicationSettings);

            BSoftwareManager softwareManager = getSoftwareManager(component);
            view.unregisterForComponentEvents(softwareManager);

        }
    }

    /**
     * A column that implements IAlignableCol chooses its own alignment, and any other column falls
     * back to the base class. Example: a CommSettingsStatusIconCol built with only a name reports
     * center.
     */
    @Override
    public BHalign getColumnAlignment(int col)
    {
        ComponentTableModel.Column column = getColumn(col);

        if(column instanceof IAlignableCol)
            return ((IAlignableCol) column).getAlignment();
        else
            return super.getColumnAlignment(col);

    }

    /**
     * Lets a column report the horizontal alignment that getColumnAlignment returns.
     */
    public interface IAlignableCol{
        BHalign getAlignment();
    }

    /**
     * Gives columns a display-string conversion; the default turns null into "--" and anything
     * else into String.valueOf, so 42 becomes "42".
     */
    public interface IDisplayStringCol {
        public static String INVALID_COL_VALUE = "--";

        default public String toDisplayString(Object rowObject, Object value, Context cx) {

            return  (value != null)? String.valueOf(value) :IDisplayStringCol.INVALID_COL_VALUE;
        }
    }

    /**
     * Returns the first BNe2DeviceExt child, or null if there is none; with two such children, all
     * columns and registrations use only the first.
     */
    public static BNe2DeviceExt getNe2DeviceExt(BComponent component)
    {
        BNe2DeviceExt[] nE2DeviceExts =  (BNe2DeviceExt[])component.getChildren(BNe2DeviceExt.class);
        if(nE2DeviceExts.length > 0)
        {
            return nE2DeviceExts[0];
        }
        else
        {
            return null;
        }

    }

    /**
     * Null when the component has no extension; otherwise the communication settings taken from
     * the extension's config.
     */
    public static BNanoConfigComms getCommunicationSettings(BComponent component)
    {
        BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt(component);

        if(nE2DeviceExt != null)
        {
            BNanoConfig config = nE2DeviceExt.getConfig();
            return config.getCommunicationSettings();
        }

        return null;
    }

    /**
     * Null when the component has no extension; otherwise that extension's software manager.
     */
    public static BSoftwareManager getSoftwareManager(BComponent component)
    {
        BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt(component);

        if(nE2DeviceExt != null)
        {
            return nE2DeviceExt.getSoftwareManager();
        }

        return null;
    }

////////////////////////////////
// Column definitions
////////////////////////////////

    public static class DisplayNameCol implements ComponentTableModel.Column, IAlignableCol {
        String name;
        BHalign alignment;

        public DisplayNameCol(String displayName) {
            this(displayName, BHalign.left);
        }

        public DisplayNameCol(String displayName, BHalign alignment) {
            this.alignment = alignment;
            this.name = displayName;
        }

        public BHalign getAlignment() {
            return alignment;
        }

        public String getName() {
            return name;
        }

        /**
         * BACnet, Modbus TCP and BNe2UsbDevice rows show their plain display name. Any other owner
         * shows the lexicon text for Ne2LinkService.usbDevice.displayName, then " @ ", then its
         * name. So an owner named Boiler shows that text plus " @ Boiler", or just " @ Boiler" if
         * the key is missing and the empty default applies.
         */
        public Object getValue(BComponent c) {

            if(c.getType().is(BBacnetDevice.TYPE) ||
                c.getType().is(BModbusTcpDevice.TYPE) ||
                c.getType().is(BNe2UsbDevice.TYPE))
                return c.getDisplayName(null);
            else
                return LEX.get("Ne2LinkService.usbDevice.displayName", "") + " @ " + c.getDisplayName(null);

        }
    }

    /**
     * Shows the extension slot named by the job's getStatusPropName, so one column class serves
     * any IStatusJob that reports a status property.
     */
    public static class Ne2DeviceExtJobStatusCol implements  ComponentTableModel.Column, IAlignableCol, IDisplayStringCol {
        String name;
        IStatusJob job;
        BHalign alignment;

        public Ne2DeviceExtJobStatusCol(String displayName, IStatusJob job) {
            this(displayName, job, BHalign.left);
        }

        public Ne2DeviceExtJobStatusCol(String displayName, IStatusJob job, BHalign alignment) {
            this.name = displayName;
            this.job = job;
            this.alignment = alignment;
        }

        public String getName() {
            return name;
        }

        public BHalign getAlignment()
        {
            return alignment;
        }

        /**
         * The slot name is asked of the job on every call; the row must have an extension for this
         * lookup.
         */
        public Object getValue(BComponent c) {

            String statusPropName = job.getStatusPropName();
            return getNe2DeviceExt(c).get(statusPropName);
        }
    }

    /**
     * Reads the column's property from the row's BNe2DeviceExt rather than from the row component
     * itself.
     */
    public static class Ne2DeviceExtPropCol extends ComponentTableModel.PropertyColumn implements IAlignableCol {
        BHalign alignment;

        public Ne2DeviceExtPropCol(String displayName, Property prop) {
            this(displayName, prop, BHalign.left);
        }

        public Ne2DeviceExtPropCol(String displayName, Property prop, BHalign alignment) {
            super(displayName, prop);
            this.alignment = alignment;
        }

        public BHalign getAlignment()
        {
            return alignment;
        }
        public Object getValue(BComponent c) {

            BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt(c);

            return (nE2DeviceExt != null)? nE2DeviceExt.get(prop) : Ne2DeviceExtParentTableModel.INVALID_COL_VALUE;

        }
    }


    /**
     * Like Ne2DeviceExtPropCol, but reads the property from the extension's communication
     * settings.
     */
    public static class CommSettingsPropCol extends ComponentTableModel.PropertyColumn implements IAlignableCol{

        BHalign alignment;
        public CommSettingsPropCol(String displayName, Property prop) {
            this(displayName, prop, BHalign.left);
        }

        public CommSettingsPropCol(String displayName, Property prop, BHalign alignment) {
            super(displayName, prop);
            this.alignment = alignment;
        }

        public Object getValue(BComponent c) {

            BNanoConfigComms communicationSettings = getCommunicationSettings(c);

            return (communicationSettings != null)? communicationSettings.get(prop) : Ne2DeviceExtParentTableModel.INVALID_COL_VALUE;
        }

        public BHalign getAlignment()
        {
            return alignment;
        }
    }

    /**
     * Reads the property from the extension's software manager. It returns null when there is
     * none, and toDisplayString then shows "--".
     */
    public static class SoftwareManagerPropColI extends ComponentTableModel.PropertyColumn implements IAlignableCol, IDisplayStringCol{

        BHalign alignment;
        public SoftwareManagerPropColI(String displayName, Property prop) {
            this(displayName, prop, BHalign.left);
        }

        public SoftwareManagerPropColI(String displayName, Property prop, BHalign alignment) {
            super(displayName, prop);
            this.alignment = alignment;
        }

        public BHalign getAlignment()
        {
            return alignment;
        }
        public Object getValue(BComponent c) {
            BSoftwareManager swm = getSoftwareManager(c);
            return (swm != null)?swm.get(prop):null;
        }

        /**
         * A BObject value with a non-null context is formatted through a context extended with the
         * property's facets, so the slot's facets take part in formatting. Any other value,
         * including null, goes through the interface default.
         */
        public String toDisplayString(Object rowObject, Object value, Context context) {
            Context formatContext = (value instanceof BObject && context != null)? new BasicContext(context, prop.getFacets()):null;
            return (formatContext != null)? ((BObject)value).toString(formatContext):IDisplayStringCol.super.toDisplayString(rowObject, value, context);
        }
    }

    /**
     * Applies the BFormat to the row component itself rather than to its extension.
     */
    public static class FormatCol implements ComponentTableModel.Column, IAlignableCol {
        String name;
        BFormat format;
        BHalign alignment;

        public FormatCol(String displayName, BFormat format) {
            this(displayName, format, BHalign.left);
        }

        public FormatCol(String displayName, BFormat format, BHalign alignment) {
            this.name = displayName;
            this.format = format;
            this.alignment = alignment;
        }

        public String getName() {
            return name;
        }
        public BHalign getAlignment()
        {
            return alignment;
        }


        public Object getValue(BComponent c) {
            return format.format(c);
        }
    }


    public static class CommSettingsAddressCol implements ComponentTableModel.Column, IAlignableCol {

        String name;
        BHalign alignment;

        public CommSettingsAddressCol(String displayName) {
            this(displayName, BHalign.left);
        }

        public CommSettingsAddressCol(String displayName, BHalign alignment) {
            this.name = displayName;
            this.alignment = alignment;
        }

        public String getName() { return name; }

        /**
         * Shows the communication settings' address, or "--" when the row has no extension.
         */
        public Object getValue(BComponent c) {

            BNanoConfigComms communicationSettings = getCommunicationSettings(c);

            return (communicationSettings != null)? communicationSettings.getAddress():Ne2DeviceExtParentTableModel.INVALID_COL_VALUE;
        }

        public BHalign getAlignment()
        {
            return alignment;
        }

    }

    public static class CommSettingsStatusTextCol implements ComponentTableModel.Column, IAlignableCol {

        String name;
        BHalign alignment;

        public CommSettingsStatusTextCol(String displayName) {
            this(displayName, BHalign.left);
        }

        public CommSettingsStatusTextCol(String displayName, BHalign alignment) {
            this.name = displayName;
            this.alignment = alignment;
        }

        public String getName() { return name; }

        public BHalign getAlignment()
        {
            return alignment;
        }

        /**
         * The status text depends on the extension's applicationIsLoading flag. requireNonNull
         * passes because non-null settings were found through that same extension.
         */
        public Object getValue(BComponent c) {

            BNanoConfigComms communicationSettings = getCommunicationSettings(c);

            return (communicationSettings != null)? communicationSettings.getStatus().getDisplayText(
                    Objects.requireNonNull(getNe2DeviceExt(c)).getApplicationIsLoading()):
                    Ne2DeviceExtParentTableModel.INVALID_COL_VALUE;
        }

    }

    public static class CommSettingsStatusIconCol implements ComponentTableModel.Column, IAlignableCol {

        String name;
        BHalign alignment;

        public CommSettingsStatusIconCol(String displayName) {
            this(displayName, BHalign.center);
        }

        public CommSettingsStatusIconCol(String displayName, BHalign alignment) {
            this.name = displayName;
            this.alignment = alignment;
        }

        public String getName() { return name; }

        public BHalign getAlignment()
        {
            return alignment;
        }

        /**
         * Same lookup as the status text column, but returns the status's connection icon for the
         * current applicationIsLoading flag.
         */
        public Object getValue(BComponent c) {

            BNanoConfigComms communicationSettings = getCommunicationSettings(c);

            return (communicationSettings != null)? communicationSettings.getStatus().getConnectionIcon(
                    Objects.requireNonNull(getNe2DeviceExt(c)).getApplicationIsLoading() ):
                    Ne2DeviceExtParentTableModel.INVALID_COL_VALUE;
        }

    }
}
