/*
 * Builds an about view for device extension components: a picture, several lines of lexicon text
 * carrying the module's version and build year, and a label and button row whose button opens a
 * website in a browser. Version and build year are both read from the runtime-profile registry
 * entry of the nE2Link module. The whole widget tree is rebuilt and set as content on every load,
 * before the load is handed to the superclass.
 */
package com.prirara.nE2Link.ui;

import com.tridium.sys.registry.NModuleInfo;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.baja.gx.BImage;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.registry.ModuleInfo;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDate;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BPicture;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BGridPane;

/**
 * Registered as the preferred agent on nE2Link:Ne2DeviceExt, so this view is offered first for
 * those components.
 */
@NiagaraType(
    agent = @AgentOn(
        types = {"nE2Link:Ne2DeviceExt"},
        defaultAgent = AgentOn.Preference.PREFERRED
     )
)

public class BAbout extends BSwitchableView
{
  @Override
  public Type getType() { return TYPE; }        
  public static final Type TYPE = Sys.loadType(BAbout.class);
  
  @Override
  public void doLoadValue(BObject value, Context context) throws Exception
  {
    BPicture pic = new BPicture();
    // The picture is loaded from an image resource packaged inside the nE2Link module.
    pic.setImage(BImage.make("module://nE2Link/rc/images/about.png"));
    
    // Lines are separated by '\n', and a doubled '\n' leaves a blank line; the version and the
    // build year are passed as lexicon arguments rather than concatenated.
    StringBuilder sb = new StringBuilder("")
      .append(LEX.get("About.headline")).append('\n')
      .append(LEX.getText("About.version", new Object[] {getVersion()})).append('\n').append('\n')
      .append(LEX.getText("About.copyright", new Object[] {getBuildTime()})).append('\n').append('\n')
      .append(LEX.getText("About.technicalSupport")).append('\n')
      .append(LEX.getText("About.technicalSupportEMail")).append('\n').append('\n').append('\n')
      .append(LEX.getText("About.contact")).append('\n') 
      .append(LEX.getText("About.contactCompany")).append('\n')
      .append(LEX.getText("About.contactStreet")).append('\n')
      .append(LEX.getText("About.contactCity")).append('\n').append('\n');
    BLabel aboutLabel = new BLabel(sb.toString());
      
    BGridPane linkPane = new BGridPane(2);
    linkPane.setValign(BValign.center);
    // Each second argument is the fallback text used when the lexicon has no entry for the key;
    // the two-column grid keeps the label and the button on one row.
    linkPane.add(null, new BLabel(LEX.get("About.website.label", "Visit our ")));
    linkPane.add(null, new BButton(new HyperlinkCommand(this, LEX.get("About.website.button", "Website"), "https://vendor.example"), true, false));
    
    BGridPane globalPane = new BGridPane(1);
    globalPane.setValign(BValign.center);
    globalPane.setColumnAlign(BHalign.center);
    globalPane.add(null, pic);
    globalPane.add(null, aboutLabel);
    globalPane.add(null, linkPane);
    setContent(globalPane);
    // Content is set before the superclass load runs, so the new tree is already in place when
    // that call sees it.
    super.doLoadValue(value, context);   
  }
  
  public static String getVersion()
  {
    ModuleInfo mi = Sys.getRegistry().getModule("nE2Link", RuntimeProfile.rt);
    // The vendor version comes from the runtime profile only, so the view shows the runtime
    // module's version.
    return mi.getVendorVersion().toString();
  }
  
  public static String getBuildTime()
  {
    ModuleInfo mi = Sys.getRegistry().getModule("nE2Link", RuntimeProfile.rt);
    // The build time needs the registry's concrete NModuleInfo type; it is turned into an absolute
    // time, then a date, and only that date's year is returned, as a decimal string.
    long buildTime = ((NModuleInfo)mi).getBuildTime();
    return String.valueOf(BDate.make(BAbsTime.make(buildTime)).getYear());
  }    
  
  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    super.handleComponentEvent(event);
  } 
  
  @Override
  public void deactivated()
  {
    super.deactivated();
    // Drops every component-event registration when the view is left, so no events reach it
    // afterwards.
    unregisterForAllComponentEvents();
  }
  
  // Command bound to the about view that opens a fixed URL; its display name is always "Website".
  class HyperlinkCommand extends Command 
  {
    String url;
    private BAbout manager;
    
    HyperlinkCommand(BWidget manager, String name, String url) 
    {
      super(manager, "Website");
      this.url = url;
      this.manager = ((BAbout)manager);
    }
    
    @Override 
    public CommandArtifact doInvoke() throws IOException, URISyntaxException 
    {
      // With desktop integration, the URL goes to the system's default browser.
      if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(new URI(this.url));
      else { 
        // No desktop integration available: launch Firefox directly
        Runtime runtime = Runtime.getRuntime();
        runtime.exec("/usr/bin/firefox -new-window " + this.url);
      }
      // Returning null means the command leaves no artifact.
      return null;
    }    
  }     
}
