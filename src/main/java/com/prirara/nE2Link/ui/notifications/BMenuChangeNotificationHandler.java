/*
 * Swaps the Help menu's guide-on-target command for the nE2 variant whenever a menu-change
 * notification arrives, without reading the notification's content. It looks up the "help" menu in
 * the shell's FX menu bar. Each item whose command is a WbCommands.HelpGuideOnTargetCommand gets a
 * NanoHelpGuideOnTargetCommand with the same owner. The menu and the bar are then laid out again.
 */
package com.prirara.nE2Link.ui.notifications;

import com.prirara.nE2Link.ui.commands.NanoHelpGuideOnTargetCommand;
import com.tridium.ui.fx.menu.BFxMenuBar;
import com.tridium.workbench.shell.WbCommands;

import java.util.logging.Logger;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.menu.BIMenu;
import javax.baja.ui.menu.BIMenuItem;
import javax.baja.util.BNotification;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.util.BNotificationHandler;

 @NiagaraType(agent = @AgentOn(types = { "nE2Link:MenuChangeNotification" }, requiredPermissions = "ri" ))
 public class BMenuChangeNotificationHandler
   extends BNotificationHandler
   {
     public Type getType() { return TYPE; }
     public static final Type TYPE = Sys.loadType(BMenuChangeNotificationHandler.class);

     private static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

     /**
      * Replaces the help guide on target command in the Help menu with the nE2 variant.
      *
      * @param shell the shell that the notification is being presented in.
      * @param notify the notification to act upon.
      * @param cx operation context (if available).
      */
     @Override
     public void handle(BWbShell shell, BNotification notify, Context cx) {
       if (shell == null) {
         return;
       }
       // The shell's menu bar must be a BFxMenuBar, or the cast throws ClassCastException.
       BFxMenuBar bfxMenuBar = (BFxMenuBar)shell.getMenuBar();
       BIMenu helpMenu = bfxMenuBar.getMenu("help");
       // The instanceof check also skips a missing "help" menu, since null fails it.
       if (helpMenu instanceof BMenu) {

         BIMenuItem[] menuItems = helpMenu.getMenuItems();

         for (BIMenuItem menuItem : menuItems) {
           Command oldCommand = menuItem.getCommand();
           if (oldCommand instanceof WbCommands.HelpGuideOnTargetCommand) {
             BWidget owner = oldCommand.getOwner();
             // Reusing the old command's owner keeps the new command bound to the same widget.
             Command newCommand = new NanoHelpGuideOnTargetCommand(owner);
             ((BMenuItem) menuItem).setCommand(newCommand);

           }
         }
         ((BMenu) helpMenu).relayoutSync();
         // Both the menu and the bar are laid out again so the swapped commands take effect in the
         // visible menus.
         bfxMenuBar.relayoutSync();
       }
     }
   }
