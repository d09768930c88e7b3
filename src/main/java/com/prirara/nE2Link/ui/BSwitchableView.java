package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoConfig;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.BConnectionStatus;

import java.util.Arrays;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.ViewQuery;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Base view that moves Workbench to another view type when the device's connection status changes.
 */
@NiagaraType
public abstract class BSwitchableView extends BWbComponentView
{
    //region Type 
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSwitchableView.class);
    //endregion 

    @Override
    public void doLoadValue(BObject value, Context cx) throws Exception
    {
        super.doLoadValue(value, cx);
        BNe2DeviceExt ne2DeviceExt = (BNe2DeviceExt) value;
        // Leasing keeps the extension, its config and the comms settings loaded so status changes
        // keep producing events.
        ne2DeviceExt.lease();
        BNanoConfig config = ne2DeviceExt.getConfig();
        config.lease();
        BNanoConfigComms commSettings = (BNanoConfigComms) config.getCommunicationSettings();
        commSettings.lease();

        registerForComponentEvents(commSettings);
    }

    /**
     * Handle the specified component event
     * and switch to the view matching the connection status.
     */
    @Override
    public void handleComponentEvent(BComponentEvent event)
    {
        Type targetViewType = getTargetView(event);
        if(targetViewType != null) {
            changeActiveView(targetViewType);
        }

    }

    /**
     * Get the target view type based on the event and connection status returning null if the event is not connection Status.
     */
    protected Type getTargetView(BComponentEvent event) {
        BComponent sourceComponent = event.getSourceComponent();
        Slot sourceSlot = event.getSlot();

        // Events from any other component type are ignored.
        if(!sourceComponent.getType().equals(BNanoConfigComms.TYPE)) {
           return null;
        }

        // event id 0: property changed
        if (event.getId() == 0 && sourceSlot.asProperty().equals(BNanoConfigComms.status))
        {
           BConnectionStatus connectionStatus = (BConnectionStatus) event.getValue();

           // Status ordinals 0, 1 and 3 lead to BInfo and 2 and 4 to BAbout; any other ordinal
           // leaves the view as it is.
           switch (connectionStatus.getOrdinal())
           {
               case 0:
               case 1:
               case 3:
                  return BInfo.TYPE;
               case 2:
               case 4:
                  return BAbout.TYPE;
           }
        }
      return null;
    }

    /**
     * Switch the application to the target view; if the active view is the target view do nothing.
     */
    private void changeActiveView(Type targetViewType) {

        if(targetViewType == null || !targetViewType.is(BWbComponentView.TYPE)) {
            return;
        }

        BWbShell wbShell = getWbShell();
        // Returns when already on the target type, so repeated status events do not trigger
        // another hyperlink.
        if(wbShell.getActiveView().getType().equals(targetViewType)) {
            return; // already in target view
        }

        String newViewTypeInfo = targetViewType.getTypeInfo().toString();

        BOrd ord = wbShell.getActiveOrd();
        // get the query and modify the view if applicable
        OrdQuery[] ordQueries = ord.parse();
        // Modify only the ViewQuery if it exists
        ViewQuery viewQuery = (ordQueries.length > 0 && ordQueries[ordQueries.length - 1] instanceof ViewQuery)
           ? (ViewQuery) ordQueries[ordQueries.length - 1]
           : null;

        ViewQuery newViewQuery = new ViewQuery(newViewTypeInfo);
        if (viewQuery != null)
        {
            ordQueries[ordQueries.length - 1] = newViewQuery;
        }
        else
        {
            ordQueries = Arrays.copyOf(ordQueries, ordQueries.length + 1);
            ordQueries[ordQueries.length - 1] = newViewQuery;
        }
        ord = BOrd.make(ordQueries);
        wbShell.hyperlink(ord);
    }

    @Override
    public void deactivated()
    {
        super.deactivated();
        // Drops the comms subscription made in doLoadValue so a closed view no longer switches
        // views.
        unregisterForAllComponentEvents();
    }

    protected static final Lexicon LEX = Lexicon.make(BSwitchableView.class);

}
