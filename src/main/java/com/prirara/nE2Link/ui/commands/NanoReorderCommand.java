/*
 * Leases the device extension and stops with a warning and a shell refresh unless the device
 * reports a connected status. A reorder pad filtered by NanoPropertyFilter collects the new order
 * of nano-typed properties. That order is appended to the non-frozen properties the filter
 * rejects. The combined array is applied while the shell is marked busy.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.tridium.workbench.util.BReorderPad;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

/**
 * NanoReorderCommand reorders the nano child components of a nano component.
 */
public class NanoReorderCommand
  extends Command
{

    /**
     * The component constructor just casts and delegates.
     */
    public NanoReorderCommand(BWidget owner, BComponent   component){this(owner,(BIPropertyContainer)component);}
    public NanoReorderCommand(BWidget owner, BIPropertyContainer container)
    {
      super(owner, UiLexicon.bajaui().module,"commands.reorder");
      this.component = container;
      filter = new NanoPropertyFilter();
    }
    public CommandArtifact doInvoke() throws Exception {
      // Containers that are not nano components leave the command with nothing done.
      if(!(component instanceof BNanoBaseComponent)) return null;
      final BNe2DeviceExt ne2DeviceExt = ((BNanoBaseComponent) component).getNe2DeviceExt();
      ne2DeviceExt.lease(3);
        // Any status ordinal other than 0 counts as not connected; the shell is refreshed and
        // nothing is reordered.
        if(ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().getOrdinal() != 0) {
          BDialog.error(
                  this.getOwner(), lex.get("deviceStatus.warning.notconnected")    // Alarm user of disconnection
          );
          ((BWbShell)getShell()).getRefreshCommand().invoke();
          return null;
      }
      String title = UiLexicon.bajaui().getText("reorder.title");
      title = title + ' ' + component.getDisplayName(null);
      BWidget pad = new BReorderPad(component, filter);
      int r = BDialog.open(getOwner(), title, pad, BDialog.OK|BDialog.CANCEL);
      // Only Cancel aborts; any other dialog result applies the new order.
      if (r == BDialog.CANCEL) return null;
      Property[] newOrder = ((BReorderPad)pad).newOrder();
      // Dynamic non-nano properties keep their place ahead of the reordered nano components
      ArrayList<Property> dynProp = getDynamicPropertiesArray(component);
      for(Property prop: newOrder) dynProp.add(prop);
      // Mark the shell busy while reordering
      BWidgetShell shell = getShell();
      if (shell != null) shell.enterBusy();
      try
        {
        // Frozen properties are left out of the array passed to reorder.
        component.reorder(dynProp.toArray(new Property[dynProp.size()]), null);
        return null;
        }
      finally
        {
        // Busy state is released in finally, so a failing reorder does not leave the shell busy.
        if (shell != null) shell.exitBusy();
        }
      }
    
    /**
     * Returns, in current order, the non-frozen properties the filter rejects, those not typed as
     * nano components; slots are loaded first so that none are missed.
     */
    ArrayList<Property> getDynamicPropertiesArray(BIPropertyContainer container){
        ArrayList<Property> v = new ArrayList<Property>();
        container.loadSlots();
        SlotCursor c = container.getProperties();
        while (c.next())
        {
            Property p = c.property();
            if(!p.isFrozen() && !filter.include(container,p))v.add(p);
        }
        return v;
    }
    public static class NanoPropertyFilter extends BReorderPad.PropertyFilter
    {
        public boolean include(BIPropertyContainer comp, Property prop)
        {
            // Accepts any property whose type is the nano component type or a subtype of it.
            return prop.getType().is( BNanoBaseComponent.TYPE );
        }
    }
    private BIPropertyContainer component;
    NanoPropertyFilter filter;
    protected static final Lexicon lex= Lexicon.make(NanoReorderCommand.class);
}
