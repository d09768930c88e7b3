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
 * NanoReorderCommand supports calling the BReorderPad control within it.
 *
 */

public class NanoReorderCommand
  extends Command
{

  /**
   * Construct the command with an owner and a component.
   * @param owner the owner of the command
   * @param component the component for which properties will be reordered
   */
  public NanoReorderCommand(BWidget owner, BComponent component)
  {
    this(owner, (BIPropertyContainer) component);
  }

  /**
   * Construct the command with an owner and a property container.
   * @param owner the owner of the command
   * @param container the container for which properties will be reordered
   */
   public NanoReorderCommand(BWidget owner, BIPropertyContainer container)
   {
     super(owner, UiLexicon.bajaui().module, LEXICON_KEY_BASE);

     component = container;
     filter = new NanoPropertyFilter();

   }
   /**
    * On invoke, we execute the method in the BReorderPad control
    */
   public CommandArtifact doInvoke() throws Exception
   {

	   // Before reordering, lease the device and make sure
	   // it is connected; otherwise show an error and abort.

	   if ( !(component instanceof BNanoBaseComponent) )
		   return null;

	   // Only nano components are reordered, since the device must be leased and connected first.
	   BNe2DeviceExt ne2DeviceExt = ((BNanoBaseComponent)component).getNe2DeviceExt();
	   ne2DeviceExt.lease(3);

	   // Ordinal 0 of the communication status is treated as connected.
	   if (ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().getOrdinal() == 0)
	   {
		   String title = UiLexicon.bajaui().getText("reorder.title");
		   title += " " + component.getDisplayName(null);

		   BReorderPad pad = new BReorderPad(component, filter);
		   // Result 2 is taken as cancel and leaves the order untouched.
		   int r = BDialog.open(getOwner(), title, pad, 3);
		   if (r == 2) return null;

		   // oldOrder must be called before newOrder.
		   pad.oldOrder();  // dummy database sync (see BReorderPad docs)
		   Property[] newOrder = pad.newOrder();

		   // first get the properties of the current
		   // component sent as command
		   ArrayList<Property> dynProp = getDynamicPropertiesArray(component);

		   for (Property prop : newOrder)			// Add new order to old collection..
			   dynProp.add(prop);

		   BWidgetShell shell = getShell();		// reorder the properties of selected container
		   // The busy state is always cleared in finally, even if reorder throws.
		   if (shell != null) shell.enterBusy();
		   try
		   {
			   // New order
			   Property[] props = dynProp.toArray(new Property[dynProp.size()]);
			   component.reorder(props, null);
		   }
		   finally
		   {
			   if (shell != null) shell.exitBusy();
		   }

	   }
	   else
	   {
		   BDialog.error(getOwner(), lex.get("deviceStatus.warning.notconnected"));
		   ((BWbShell)getShell()).getRefreshCommand().invoke();
		   return null;
	   }

     return null;
   }


   /**
    * Get the non-frozen properties that the filter excludes.
    */
   ArrayList<Property> getDynamicPropertiesArray(BIPropertyContainer container)
   {
     ArrayList<Property> v = new ArrayList<>();
     container.loadSlots();
     for (SlotCursor<Property> c = container.getProperties();
          c.next();)
     {
         Property p = c.property();
         if (!p.isFrozen())
         {
           if (!filter.include(container, p))
             v.add(p);
         }
     }
     return v;
   }

   /**
    * Filter which includes only nano components.
    */
   public static class NanoPropertyFilter extends BReorderPad.PropertyFilter
   {
     public boolean include(BIPropertyContainer comp, Property p)
     {
       // Only properties whose type is a nano component appear in the reorder pad.
       return p.getType().is(BNanoBaseComponent.TYPE);
     }
   }

   private static final String LEXICON_KEY_BASE = "commands.reorder";


   NanoPropertyFilter filter;
   private BIPropertyContainer component;

	protected static final Lexicon lex = Lexicon.make(NanoReorderCommand.class);
}
