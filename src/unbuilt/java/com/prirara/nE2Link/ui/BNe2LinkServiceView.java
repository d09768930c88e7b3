/*
 * Shows the nE2 link service as a table with one row per component that the service lists as a
 * parent of an nE2 device extension, plus buttons to disconnect the selected devices or all of
 * them, refresh, and apply auto-disconnect settings. doLoadValue builds the columns and the model,
 * attaches the model to the view, and only then fills the rows. That order matters because adding
 * a row registers the view for events on the row component, its extension, the extension's
 * communication settings and its software manager, and that registration needs the attached view.
 * Component events and cell presses both lead back to enableButtons, which sets the disconnect
 * buttons from the status ordinals of all rows and of the selected rows. The controller handles
 * double-click links and popup menus, and the renderer draws icon cells.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoConfig;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.services.BNe2UsbDevice;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.tridium.modbusTcp.BModbusTcpDevice;

import java.util.Arrays;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.Graphics;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableController;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.nav.menu.NavMenuUtil;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Registered as the preferred agent on the nE2 link service type, so Workbench offers this view
 * first for that service.
 */
@NiagaraType(agent = @AgentOn(types = {"nE2Link:Ne2LinkService"}, defaultAgent = AgentOn.Preference.PREFERRED))
public class BNe2LinkServiceView
  extends BWbComponentView
{
  public Type getType()
  {
    return TYPE;
  }
  
  // Inset in pixels between the table and the border pane's edge; MARGIN_PX is the space outside
  // that border.
  static double PADDING_PX = 8.0D;
  static double MARGIN_PX = 8.0D;
  public static final Type TYPE = Sys.loadType(BNe2LinkServiceView.class);
  static Lexicon LEX = Lexicon.make(BNe2LinkServiceView.class);
  // The model, table and buttons are created anew on each doLoadValue, and the commands and
  // controller reach them through the owning view.
  BNe2LinkServiceView.Ne2LinkServiceTableModel model;
  BComponentTable table;
  BButton refreshButton;
  BButton disconnectSelectedButton;
  BButton disconnectAllButton;
  BButton disconnectSettingsButton;
  
  public BNe2LinkServiceView() {}
  
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    // The base class loads the value first, so the cast below relies on the agent registration to
    // supply an nE2 link service.
    super.doLoadValue(value, cx);
    
    BNe2LinkService ne2LinkService = (BNe2LinkService)value;
    // Leases the service to depth 1 so its slots, including the list of extension parent ords, are
    // loaded before initRows reads them.
    ne2LinkService.lease(1);
    
    // The column order set here is the table's column index order, which getColumn and the
    // renderer's alignment lookup use. Only the software manager columns receive cx, so only they
    // can format numeric values with the property's facets. The last column formats each row's nav
    // ord, which gives the slot path.
    ComponentTableModel.Column[] cols = {new BNe2LinkServiceView.Ne2LinkServiceTableModel.DisplayNameCol(LEX.get("Ne2LinkServiceView.DisplayNameCol.defaultName", "Name")), new BNe2LinkServiceView.Ne2LinkServiceTableModel.CommSettingsStatusIconCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusIconCol.defaultName", "Icon")), new BNe2LinkServiceView.Ne2LinkServiceTableModel.CommSettingsStatusTextCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusTextCol.defaultName", "Communication Status")), new BNe2LinkServiceView.Ne2LinkServiceTableModel.CommSettingsAddressCol(LEX.get("Ne2LinkServiceView.CommSettingsAddressCol.defaultName", "Address")), new BNe2LinkServiceView.Ne2LinkServiceTableModel.SoftwareManagerPropCol(LEX.get("Ne2LinkServiceView.DeviceNameCol.defaultName", "nE2 Device Name"), BSoftwareManager.deviceName, cx), new BNe2LinkServiceView.Ne2LinkServiceTableModel.SoftwareManagerPropCol(LEX.get("Ne2LinkServiceView.DeviceModelCol.defaultName", "nE2 Device Model"), BSoftwareManager.model, cx), new BNe2LinkServiceView.Ne2LinkServiceTableModel.SoftwareManagerPropCol(LEX.get("Ne2LinkServiceView.OSVersionCol.defaultName", "OS Version"), BSoftwareManager.oSVersion, cx), new BNe2LinkServiceView.Ne2LinkServiceTableModel.SoftwareManagerPropCol(LEX.get("Ne2LinkServiceView.SerialNumberCol.defaultName", "Serial Number"), BSoftwareManager.serialNumber, cx), new BNe2LinkServiceView.Ne2LinkServiceTableModel.FormatCol(LEX.get("Ne2LinkServiceView.NavOrdCol.defaultName", "Slot Path"), BFormat.make("%navOrd%"))};
    
    this.model = new BNe2LinkServiceView.Ne2LinkServiceTableModel(cols);
    // Attaching sets the model's view field; initRows must follow this, because
    // registerForComponentEvent throws IllegalStateException while the view is null.
    attach(this.model);
    this.table = new BComponentTable(this.model);
    this.table.setController(new BNe2LinkServiceView.Ne2LinkServiceTableController());
    this.table.setCellRenderer(new Ne2LinkTableCellRenderer());
    // The controller and renderer are installed before rows are added, so the first painting
    // already uses them.
    this.model.initRows(ne2LinkService);
    
    BBorderPane borderPane = new BBorderPane(this.table, BInsets.make(PADDING_PX, PADDING_PX, PADDING_PX, PADDING_PX));
    borderPane.setMargin(BInsets.make(MARGIN_PX, MARGIN_PX, MARGIN_PX, MARGIN_PX));
    
    this.refreshButton = new BButton(new RefreshCommand(this), true, false);
    this.disconnectSelectedButton = new BButton(new DisconnectSelectedCommand(this), true, false);
    this.disconnectAllButton = new BButton(new DisconnectAllCommand(this), true, false);
    // This button runs the service's applyAutoDisconnectSettings action directly instead of a
    // local command, and its text is set from the lexicon on the next line.
    this.disconnectSettingsButton = new BButton(new InvokeActionCommand(this, ne2LinkService, BNe2LinkService.applyAutoDisconnectSettings), false, false);
    this.disconnectSettingsButton.setText(LEX.getText("Ne2LinkServiceView.disconnectSettingsButton.label"));
    
    // Four columns hold the four buttons on a single row.
    BGridPane buttonGrid = new BGridPane(4);
    buttonGrid.setValign(BValign.center);
    buttonGrid.add(null, this.disconnectSelectedButton);
    buttonGrid.add(null, this.disconnectAllButton);
    buttonGrid.add(null, this.refreshButton);
    buttonGrid.add(null, this.disconnectSettingsButton);
    BEdgePane edgePane = new BEdgePane(null, buttonGrid, null, null, borderPane);
    
    BNe2DeviceExt usbExt = ne2LinkService.getUsbDevice().getUsbDeviceExt();
    
    // The hint label is added only when the USB device extension's host model is not exactly
    // "Workstation"; the lexicon text receives 2 as its format argument.
    if (!usbExt.getHostModel().equals("Workstation"))
    {
      BLabel infoLabel = new BLabel(LEX.getText("Ne2LinkServiceView.InfoLabel", new Object[] { 2 }));
      edgePane.setTop(infoLabel);
    }
    
    setContent(edgePane);
    // Sets the starting button state for the rows just loaded, before any selection exists.
    enableButtons();
  }
  
  // Enables Disconnect All when any row's communication status has ordinal 0, and Disconnect
  // Selected when any selected row does. With no selection the selected stream is empty, so
  // anyMatch is false and Disconnect Selected turns off.
  public void enableButtons()
  {
    BComponent[] componentsSelected = getTable().getSelectedComponents();
    BComponent[] components = getModel().getRows();
    // requireNonNull makes it a precondition that every component in the array has an nE2
    // extension with communication settings; a row without them throws NullPointerException.
    boolean hasComponentsSelectedOnlineValue = Arrays.stream(componentsSelected).anyMatch(component -> ((BNanoConfigComms)java.util.Objects.requireNonNull(Ne2LinkServiceTableModel.getCommunicationSettings(component))).getStatus().getOrdinal() == 0);
    
    boolean hasComponentsOnlineValue = Arrays.stream(components).anyMatch(component -> ((BNanoConfigComms)java.util.Objects.requireNonNull(Ne2LinkServiceTableModel.getCommunicationSettings(component))).getStatus().getOrdinal() == 0);
    
    if (hasComponentsOnlineValue) {
      ((BNe2LinkServiceView)this.model.view).disconnectAllButton.setEnabled(true);
    } else {
      ((BNe2LinkServiceView)this.model.view).disconnectAllButton.setEnabled(false);
    }
    if (hasComponentsSelectedOnlineValue) {
      ((BNe2LinkServiceView)this.model.view).disconnectSelectedButton.setEnabled(true);
    } else {
      ((BNe2LinkServiceView)this.model.view).disconnectSelectedButton.setEnabled(false);
    }
  }
  
  public BNe2LinkServiceView.Ne2LinkServiceTableModel getModel() {
    return this.model;
  }
  
  BComponentTable getTable() {
    return this.table;
  }
  
  // Disconnects the extension of each selected row. Rows with no nE2 extension are skipped, and an
  // empty selection does nothing.
  static class DisconnectSelectedCommand extends Command {
    public DisconnectSelectedCommand(BNe2LinkServiceView view) {
      super(view, BNe2LinkServiceView.LEX, "Ne2LinkServiceView.disconnectSelectedCmd");
    }
    
    public BNe2LinkServiceView getView() {
      return (BNe2LinkServiceView)getOwner();
    }
    
    public CommandArtifact doInvoke()
      throws Exception
    {
      BComponent[] components = getView().getTable().getSelectedComponents();
      for (BComponent component : components) {
        BNe2DeviceExt nE2DeviceExt = BNe2LinkServiceView.Ne2LinkServiceTableModel.getNe2DeviceExt(component);
        if (nE2DeviceExt != null) nE2DeviceExt.disconnect();
      }return null;
    }
  }
  
  // Walks every row in the table model, not only the selection, and disconnects each extension
  // whose isConnected flag is true.
  static class DisconnectAllCommand extends Command {
    public DisconnectAllCommand(BNe2LinkServiceView view) {
      super(view, BNe2LinkServiceView.LEX, "Ne2LinkServiceView.disconnectAllCmd");
    }
    
    public BNe2LinkServiceView getView() {
      return (BNe2LinkServiceView)getOwner();
    }
    
    public CommandArtifact doInvoke()
      throws Exception
    {
      BComponent[] components = getView().getTable().getComponentModel().getRows();
      for (BComponent component : components) {
        BNe2DeviceExt nE2DeviceExt = BNe2LinkServiceView.Ne2LinkServiceTableModel.getNe2DeviceExt(component);
        // getNe2DeviceExt is dereferenced without a null check, so each row is expected to own an
        // nE2 extension.
        if (nE2DeviceExt.isConnected().getBoolean()) {
          nE2DeviceExt.disconnect();
        }
      }
      return null;
    }
  }
  
  static class RefreshCommand extends Command {
    public RefreshCommand(BNe2LinkServiceView view) {
      super(view, BNe2LinkServiceView.LEX, "Ne2LinkServiceView.refreshCmd");
    }
    
    public BNe2LinkServiceView getView() {
      return (BNe2LinkServiceView)getOwner();
    }
    
    /**
     * Delegates to the Workbench shell's own refresh command; when the view is not hosted in a
     * shell, nothing happens.
     */
    public CommandArtifact doInvoke() throws Exception
    {
      BWbShell shell = getView().getWbShell();
      if (shell != null) shell.getRefreshCommand().invoke();
      return null;
    }
  }
  
  // Table model whose rows are the components that own nE2 extensions. It keeps its own copy of
  // the column array for getColumn and alignment lookups, and it registers and unregisters the
  // attached view for events as rows come and go.
  public static class Ne2LinkServiceTableModel
    extends ComponentTableModel
    implements BWbComponentView.Attachable
  {
    /**
     * Set by attached and cleared by detached; every event registration goes through this view.
     */
    BWbComponentView view;
    
    Ne2LinkServiceTableModel(ComponentTableModel.Column[] columns)
    {
      super(columns);
      // The field initializer on columns runs after super() returns, so this assignment is what
      // actually keeps the constructor's array.
      this.columns = columns;
    }
    
    public void attached(BWbComponentView view)
    {
      this.view = view;
    }
    
    public void detached(BWbComponentView view)
    {
      this.view = null;
    }
    
    /**
     * Reacts only to events with id 0 whose source is a communication settings component, or to
     * the extension's applicationIsLoading slot. In those cases it redraws the table and
     * recomputes the button states, because both the status columns and the button rules depend on
     * these values.
     */
    public void handleComponentEvent(BComponentEvent e)
    {
      if ((e.getId() == 0) && ((e
        .getSourceComponent().getType().is(BNanoConfigComms.TYPE)) || ((e
        .getSourceComponent().getType().is(BNe2DeviceExt.TYPE)) && (e
        .getSlot().equals(BNe2DeviceExt.applicationIsLoading)))))
      {
        updateTable();
        ((BNe2LinkServiceView)this.view).enableButtons();
      }
    }
    
    /**
     * Resolves each ord in the service's extension-parent list, using the service as the base, and
     * makes the resolved components the table's rows.
     */
    public void initRows(BNe2LinkService ne2LinkService) {
      BOrdList nanoDeviceOrds = ne2LinkService.getNe2DeviceExtParents();
      BatchResolve br = new BatchResolve(nanoDeviceOrds.toArray());
      
      BatchResolve completed = br.resolve(ne2LinkService);
      
      BComponent[] nE2DeviceExtOwners = completed.getTargetComponents();
      
      setRows(nE2DeviceExtOwners);
    }
    
    public void setRows(BComponent[] components)
    {
      // The rows are swapped under the model's lock so a reader never sees a half-cleared row
      // list. The full update then runs outside the lock.
      synchronized (this)
      {
        removeAllRows();
        
        for (BComponent component : components) {
          addRow(component);
        }
      }
      updateTable(true);
    }
    
    public void addRow(BComponent component)
    {
      // Registers before adding, so events from the new row's components are already watched when
      // it first shows.
      registerForComponentEvent(component);
      super.addRow(component);
    }
    
    public void removeAllRows()
    {
      // Unregistration runs before super.removeAllRows because it needs getComponentAt, which
      // reads rows that the super call removes.
      for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
        BComponent component = getComponentAt(rowIndex);
        unregisterForComponentEvents(component);
      }
      super.removeAllRows();
    }
    
    public boolean removeRow(BComponent comp)
    {
      unregisterForComponentEvents(comp);
      return super.removeRow(comp);
    }
    
    public void setColumns(ComponentTableModel.Column[] cols)
    {
      this.columns = cols;
      super.setColumns(cols);
    }
    
    /**
     * Indexes the model's own column array; col must be within 0 to columns.length - 1.
     */
    public ComponentTableModel.Column getColumn(int col) {
      return this.columns[col];
    }
    
    /**
     * Requires an attached view. Slots are loaded first so the child lookups below can find the
     * extension, its config, the communication settings and the software manager. Each
     * isRegistered check keeps a component from being registered twice when rows are set again.
     */
    protected void registerForComponentEvent(BComponent component) {
      if (this.view == null)
      {
        throw new IllegalStateException("Call initRows() before calling registerForComponentEvents");
      }
      
      component.loadSlots();
      if (!this.view.isRegisteredForComponentEvents(component)) this.view.registerForComponentEvents(component);
      BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt(component);
      
      if (nE2DeviceExt != null)
      {
        nE2DeviceExt.loadSlots();
        if (!this.view.isRegisteredForComponentEvents(nE2DeviceExt)) this.view.registerForComponentEvents(nE2DeviceExt);
        // The config's slots are loaded before getCommunicationSettings reads the settings from
        // that config.
        nE2DeviceExt.getConfig().loadSlots();
        BNanoConfigComms communicationSettings = getCommunicationSettings(component);
        communicationSettings.loadSlots();
        BSoftwareManager softwareManager = getSoftwareManager(component);
        softwareManager.loadSlots();
        if (!this.view.isRegisteredForComponentEvents(communicationSettings)) this.view.registerForComponentEvents(communicationSettings);
        if (!this.view.isRegisteredForComponentEvents(softwareManager)) this.view.registerForComponentEvents(softwareManager);
      }
    }
    
    /**
     * Mirrors registerForComponentEvent for the same four components, and also requires an
     * attached view.
     */
    protected void unregisterForComponentEvents(BComponent component)
    {
      if (this.view == null)
      {
        throw new IllegalStateException("Call initRows() before calling unregisterForComponentEvents");
      }
      this.view.unregisterForComponentEvents(component);
      BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt(component);
      if (nE2DeviceExt != null)
      {
        this.view.unregisterForComponentEvents(nE2DeviceExt);
        this.view.unregisterForComponentEvents(getCommunicationSettings(component));
        this.view.unregisterForComponentEvents(getSoftwareManager(component));
      }
    }
    
    /**
     * Columns that implement AlignableCol choose their own alignment, and the renderer uses it to
     * place icons. Any other column falls back to the base model's default.
     */
    public BHalign getColumnAlignment(int col) {
      ComponentTableModel.Column column = getColumn(col);
      if ((column instanceof BNe2LinkServiceView.AlignableCol)) {
        return ((BNe2LinkServiceView.AlignableCol)column).getAlignment();
      }
      return super.getColumnAlignment(col);
    }
    
    /**
     * Cell text for a row that has no nE2 extension, and so no settings or software manager to
     * read.
     */
    static String INVALID_COL_VALUE = "--";
    ComponentTableModel.Column[] columns = new ComponentTableModel.Column[0];
    
    /**
     * Returns the first nE2 extension child, or null when the component has none; any further
     * extensions are ignored.
     */
    static BNe2DeviceExt getNe2DeviceExt(BComponent component) {
      BNe2DeviceExt[] nE2DeviceExts = (BNe2DeviceExt[])component.getChildren(BNe2DeviceExt.class);
      if (nE2DeviceExts.length > 0) {
        return nE2DeviceExts[0];
      }
      return null;
    }
    
    /**
     * Null when the component has no nE2 extension; otherwise the communication settings of that
     * extension's config.
     */
    private static BNanoConfigComms getCommunicationSettings(BComponent component) {
      BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt(component);
      
      if (ne2DeviceExt != null) {
        BNanoConfig config = ne2DeviceExt.getConfig();
        BNanoConfigComms configComms = config.getCommunicationSettings();
        return configComms;
      }
      return null;
    }
    
    private static BSoftwareManager getSoftwareManager(BComponent component)
    {
      BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt(component);
      
      if (ne2DeviceExt != null) {
        BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();
        return softwareManager;
      }
      return null;
    }
    
    /**
     * Shows one property of the row's software manager. For numeric properties it formats the
     * value with the view's context merged with the property's facets.
     */
    public static class SoftwareManagerPropCol
      extends ComponentTableModel.PropertyColumn
      implements BNe2LinkServiceView.AlignableCol
    {
      BHalign alignment;
      Context context;
      
      public SoftwareManagerPropCol(String displayName, Property prop, Context context)
      {
        this(displayName, prop, BHalign.left, context);
      }
      
      public SoftwareManagerPropCol(String displayName, Property prop, BHalign alignment, Context context)
      {
        super(displayName, prop);
        this.alignment = alignment;
        this.context = context;
      }
      
      public BHalign getAlignment() {
        return this.alignment;
      }
      
      public Object getValue(BComponent c) {
        BSoftwareManager swm = BNe2LinkServiceView.Ne2LinkServiceTableModel.getSoftwareManager(c);
        // With a context, a numeric property such as a count with unit facets comes out as the
        // facet-formatted string. Without a context, or for non-numeric properties, the raw slot
        // value is returned. A row with no software manager shows "--".
        BasicContext formatContext = this.context != null ? new BasicContext(this.context, this.prop.getFacets()) : null;
        return swm != null ? (this.prop.getType().is(BNumber.TYPE)) && (formatContext != null) ? swm.get(this.prop).toString(formatContext) : swm.get(this.prop) : BNe2LinkServiceView.Ne2LinkServiceTableModel.INVALID_COL_VALUE;
      }
    }
    
    /**
     * Name column: device types listed below show their own display name, and any other owner gets
     * a lexicon prefix.
     */
    public static class DisplayNameCol
      implements ComponentTableModel.Column, BNe2LinkServiceView.AlignableCol
    {
      String name;
      BHalign alignment;
      
      public DisplayNameCol(String displayName)
      {
        this(displayName, BHalign.left);
      }
      
      public DisplayNameCol(String displayName, BHalign alignment) {
        this.alignment = alignment;
        this.name = displayName;
      }
      
      public BHalign getAlignment() {
        return this.alignment;
      }
      
      public String getName() {
        return this.name;
      }
      
      public Object getValue(BComponent c) {
        if ((c.getType().is(BBacnetDevice.TYPE)) || (c.getType().is(BModbusTcpDevice.TYPE)) || (c.getType().is(BNe2UsbDevice.TYPE))) {
          return c.getDisplayName(null);
        }
        // For an owner named Rtu1 that is not one of the listed device types, the cell reads the
        // lexicon text, then " @ ", then Rtu1.
        return BNe2LinkServiceView.LEX.get("Ne2LinkService.usbDevice.displayName", "") + " @ " + c.getDisplayName(null);
      }
    }
    
    /**
     * Shows a property read from the row's nE2 extension, or "--" when the row has none.
     */
    public static class Ne2DeviceExtPropCol
      extends ComponentTableModel.PropertyColumn
      implements BNe2LinkServiceView.AlignableCol
    {
      BHalign alignment;
      
      public Ne2DeviceExtPropCol(String displayName, Property prop)
      {
        this(displayName, prop, BHalign.left);
      }
      
      public Ne2DeviceExtPropCol(String displayName, Property prop, BHalign alignment) {
        super(displayName, prop);
        this.alignment = alignment;
      }
      
      public BHalign getAlignment() {
        return this.alignment;
      }
      
      public Object getValue(BComponent c) {
        BNe2DeviceExt ne2DeviceExt = BNe2LinkServiceView.Ne2LinkServiceTableModel.getNe2DeviceExt(c);
        return ne2DeviceExt != null ? ne2DeviceExt.get(this.prop) : BNe2LinkServiceView.Ne2LinkServiceTableModel.INVALID_COL_VALUE;
      }
    }
    
    /**
     * Shows the connection icon that the communication status gives for the extension's
     * applicationIsLoading value. It is centered by default, and the custom renderer draws it as
     * an image.
     */
    public static class CommSettingsStatusIconCol implements ComponentTableModel.Column, BNe2LinkServiceView.AlignableCol
    {
      String name;
      BHalign alignment;
      
      public CommSettingsStatusIconCol(String displayName)
      {
        this(displayName, BHalign.center);
      }
      
      public CommSettingsStatusIconCol(String displayName, BHalign alignment) {
        this.name = displayName;
        this.alignment = alignment;
      }
      
      public String getName() {
        return this.name;
      }
      
      public BHalign getAlignment() {
        return this.alignment;
      }
      
      public Object getValue(BComponent c) {
        BNanoConfigComms communicationSettings = BNe2LinkServiceView.Ne2LinkServiceTableModel.getCommunicationSettings(c);
        
        // When communication settings exist, the extension also exists, because the settings are
        // reached through that extension; so requireNonNull here does not throw.
        return communicationSettings != null ? communicationSettings.getStatus().getConnectionIcon(((BNe2DeviceExt)java.util.Objects.requireNonNull(BNe2LinkServiceView.Ne2LinkServiceTableModel.getNe2DeviceExt(c))).getApplicationIsLoading()) : BNe2LinkServiceView.Ne2LinkServiceTableModel.INVALID_COL_VALUE;
      }
    }
    
    /**
     * Same lookup as the icon column, but it shows the status's display text for the current
     * applicationIsLoading value.
     */
    public static class CommSettingsStatusTextCol implements ComponentTableModel.Column, BNe2LinkServiceView.AlignableCol
    {
      String name;
      BHalign alignment;
      
      public CommSettingsStatusTextCol(String displayName)
      {
        this(displayName, BHalign.left);
      }
      
      public CommSettingsStatusTextCol(String displayName, BHalign alignment) {
        this.name = displayName;
        this.alignment = alignment;
      }
      
      public String getName() {
        return this.name;
      }
      
      public BHalign getAlignment() {
        return this.alignment;
      }
      
      public Object getValue(BComponent c) {
        BNanoConfigComms communicationSettings = BNe2LinkServiceView.Ne2LinkServiceTableModel.getCommunicationSettings(c);
        return communicationSettings != null ? communicationSettings.getStatus().getDisplayText(((BNe2DeviceExt)java.util.Objects.requireNonNull(BNe2LinkServiceView.Ne2LinkServiceTableModel.getNe2DeviceExt(c))).getApplicationIsLoading()) : BNe2LinkServiceView.Ne2LinkServiceTableModel.INVALID_COL_VALUE;
      }
    }
    
    /**
     * Shows the communication settings address, or "--" when the row has no nE2 extension.
     */
    public static class CommSettingsAddressCol implements ComponentTableModel.Column, BNe2LinkServiceView.AlignableCol
    {
      String name;
      BHalign alignment;
      
      public CommSettingsAddressCol(String displayName)
      {
        this(displayName, BHalign.left);
      }
      
      public CommSettingsAddressCol(String displayName, BHalign alignment) {
        this.name = displayName;
        this.alignment = alignment;
      }
      
      public String getName() {
        return this.name;
      }
      
      public Object getValue(BComponent c) {
        BNanoConfigComms communicationSettings = BNe2LinkServiceView.Ne2LinkServiceTableModel.getCommunicationSettings(c);
        return communicationSettings != null ? communicationSettings.getAddress() : BNe2LinkServiceView.Ne2LinkServiceTableModel.INVALID_COL_VALUE;
      }
      
      public BHalign getAlignment() {
        return this.alignment;
      }
    }
    
    /**
     * Formats each row component with a BFormat pattern; in this view it is "%navOrd%", which
     * gives the slot path column.
     */
    public static class FormatCol
      implements ComponentTableModel.Column, BNe2LinkServiceView.AlignableCol
    {
      String name;
      BFormat format;
      BHalign alignment;
      
      public FormatCol(String displayName, BFormat format)
      {
        this(displayName, format, BHalign.left);
      }
      
      public FormatCol(String displayName, BFormat format, BHalign alignment) {
        this.name = displayName;
        this.format = format;
        this.alignment = alignment;
      }
      
      public String getName() {
        return this.name;
      }
      
      public BHalign getAlignment() {
        return this.alignment;
      }
      
      public Object getValue(BComponent c) {
        return this.format.format(c);
      }
    }
    
    /**
     * Shows one property read directly from the row's communication settings, or "--" when the row
     * has no nE2 extension.
     */
    public static class CommSettingsPropCol extends ComponentTableModel.PropertyColumn implements BNe2LinkServiceView.AlignableCol
    {
      BHalign alignment;
      
      public CommSettingsPropCol(String displayName, Property prop)
      {
        this(displayName, prop, BHalign.left);
      }
      
      public CommSettingsPropCol(String displayName, Property prop, BHalign alignment) {
        super(displayName, prop);
        this.alignment = alignment;
      }
      
      public Object getValue(BComponent c) {
        BNanoConfigComms communicationSettings = BNe2LinkServiceView.Ne2LinkServiceTableModel.getCommunicationSettings(c);
        
        return communicationSettings != null ? communicationSettings.get(this.prop) : BNe2LinkServiceView.Ne2LinkServiceTableModel.INVALID_COL_VALUE;
      }
      
      public BHalign getAlignment()
      {
        return this.alignment;
      }
    }
  }
  
  // Controller that adds double-click linking, refreshes the buttons on press, and builds context
  // menus for the table.
  static class Ne2LinkServiceTableController extends ComponentTableController {
    public BNe2LinkServiceView.Ne2LinkServiceTableModel getModel() {
      return (BNe2LinkServiceView.Ne2LinkServiceTableModel)super.getModel();
    }
    
    /**
     * Opens the row's device extension in the view whose type spec comes from BInfo.TYPE. The link
     * is followed only inside a workbench shell. A row without an extension opens nothing.
     */
    protected void cellDoubleClicked(BMouseEvent event, int rowIndex, int colIndex) {
      // Nothing happens unless hyperlink-on-double-click is enabled for the table.
      if (isHyperlinkOnDoubleClick()) {
        BComponent component = getModel().getComponentAt(rowIndex);
        BNe2DeviceExt ne2DeviceExt = BNe2LinkServiceView.Ne2LinkServiceTableModel.getNe2DeviceExt(component);
        if (ne2DeviceExt == null) return;
        BTable table = getTable();
        BWidgetShell shell = table.getShell();
        
        // The ord pairs the extension's nav ord with a view query, so the link opens the extension
        // in that view rather than its default view.
        BOrd targetOrd = BOrd.make(ne2DeviceExt.getNavOrd(), "view:" + BInfo.TYPE
          .getTypeSpec().toString());
        if ((shell instanceof BWbShell)) {
          ((BWbShell)shell).hyperlink(targetOrd);
        }
      }
    }
    
    protected void cellPressed(BMouseEvent e, int row, int column)
    {
      // The base handling runs first so the selection is already updated when enableButtons reads
      // the selected components.
      super.cellPressed(e, row, column);
      ((BNe2LinkServiceView)getModel().view).enableButtons();
    }
    
    public BMenu makePopup(ComponentTableSubject subject)
    {
      BTable table = getTable();
      
      // With several rows selected, the popup holds only the Disconnect Selected command, and only
      // when some selected row has status ordinal 0. Otherwise there is no menu.
      if (subject.size() > 1) {
        boolean hasOnLine = Arrays.stream(subject.getComponents()).anyMatch(component -> ((BNanoConfigComms)java.util.Objects.requireNonNull(BNe2LinkServiceView.Ne2LinkServiceTableModel.getCommunicationSettings(component))).getStatus().getOrdinal() == 0);
        
        if (hasOnLine) {
          BMenu menu = new BMenu();
          // Reuses the button's command instance, so the menu item and the button run the same
          // disconnect.
          menu.add("disconnectSelected", ((BNe2LinkServiceView)getModel().view).disconnectSelectedButton.getCommand());
          return menu;
        }
        return null;
      }
      // With one row, the active row's extension gets its standard navigation menu, minus the
      // editing entries removed below. A row without an extension gets no menu.
      int rowIndex = subject.getActiveRow();
      
      BComponent activeComponent = getModel().getComponentAt(rowIndex);
      BNe2DeviceExt activeNe2DeviceExt = BNe2LinkServiceView.Ne2LinkServiceTableModel.getNe2DeviceExt(activeComponent);
      if (activeNe2DeviceExt != null) {
        BMenu menu = NavMenuUtil.makeMenu(table, activeNe2DeviceExt);
        menu.removeItem("cut");
        menu.removeItem("copy");
        menu.removeItem("paste");
        menu.removeItem("duplicate");
        menu.removeItem("rename");
        menu.removeItem("delete");
        return menu;
      }
      return null;
    }
  }
  
  // Implemented by columns that choose their own horizontal alignment, which getColumnAlignment
  // reads.
  public static abstract interface AlignableCol {
    public abstract BHalign getAlignment();
  }
  
  // Draws BIcon and BImage cell values as images aligned by the column's alignment, and leaves all
  // other values to the default renderer.
  public static class Ne2LinkTableCellRenderer extends TableCellRenderer
  {
	Ne2LinkTableCellRenderer() {}
	
    public void paintCell(Graphics g, TableCellRenderer.Cell cell) {
      Object value = cell.value;
      
      if (((value instanceof BIcon)) || ((value instanceof BImage))) {
        TableModel model = getTable().getModel();
        
        BImage image = (value instanceof BIcon) ? BImage.make((BIcon)value) : (BImage)value;
        double x = 2.0D;
        // The image is centered vertically. For example, a 16 px image in a 20 px tall cell gets y
        // = 2.
        double y = (cell.height - image.getHeight()) / 2.0D;
        BHalign alignment = model.getColumnAlignment(cell.column);
        // Ordinal 1 centers the image horizontally and ordinal 2 puts it 2 px from the right edge;
        // any other ordinal keeps the 2 px left inset. For a 100 px cell and a 16 px image, those
        // give x = 42 and x = 82.
        switch (alignment.getOrdinal()) {
        case 1: 
          x = (cell.width - image.getWidth()) / 2.0D;
          break;
        case 2: 
          x = cell.width - 2.0D - image.getWidth();
          break;
        }
        // The background is painted before the image so that it does not cover the image.
        paintCellBackground(g, cell);
        g.drawImage(image, x, y);
      }
      else {
        super.paintCell(g, cell);
      }
    }
    
    public double getPreferredCellWidth(TableCellRenderer.Cell cell) {
      Object value = cell.value;
      
      if (((value instanceof BIcon)) || ((value instanceof BImage))) {
        BImage image = (value instanceof BIcon) ? BImage.make((BIcon)value) : (BImage)value;
        // Adds 4 px to the image width, room for the 2 px inset used on either side when painting.
        return image.getWidth() + 4.0D;
      }
      
      return super.getPreferredCellWidth(cell);
    }
  }
}
