/*
 * Defines a nano component that accepts other containers, nano components and folders as children,
 * limits where it may be placed, and picks its manager views and icon. Placement and views both
 * depend on the library origin name and library-component flag from the base class.
 */
package com.prirara.nE2Link;

import com.tridium.file.types.bog.BBogSpace;

import javax.baja.agent.AgentList;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoContainer
  extends BNanoBaseComponent
{
  public Type getType()
  {
    return TYPE;
  }
  
  public static final Type TYPE = Sys.loadType(BNanoContainer.class);
  
  public boolean isChildLegal(BComponent child)
  {
    return (child.getType().is(TYPE)) || (child.getType().is(BNanoComponent.TYPE)) || (child
      .getType().is(BNanoFolder.TYPE));
  }
  
  public boolean isParentLegal(BComponent parent)
  {
    // Parents are checked only in a running station, and only when the parent is null or outside a
    // bog space; otherwise any parent passes.
    if ((Sys.isStation()) && (
      (parent == null) || (!(parent.getComponentSpace() instanceof BBogSpace))))
    {
      // The root is a non-library container of origin Framework.Core.Container with parent global
      // index -1, and only the root may also sit directly under a BNe2DeviceExt.
      boolean isRoot = !getIsLibraryComponent() && getOriginNameFromLibrary().equals("Framework.Core.Container") && getParentGlobalIndex() == -1;
      boolean isParentLegal = (super.isParentLegal(parent)) || (
        (isRoot) && ((parent instanceof BNe2DeviceExt)));
      return isParentLegal;
    }
    return true;
  }
  
  public AgentList getAgents(Context cx)
  {
    AgentList agents = super.getAgents(cx);
    // Library components lose all four views. Otherwise, ApplicationContainer lists
    // ApplicationManager first and keeps DataPointManager, Library.Core.Application keeps only
    // DataPointManager, and every other origin loses all four.
    if (getIsLibraryComponent()) {
      agents.remove("nE2Link:ApplicationManager");
      agents.remove("nE2Link:DataPointManager");
      agents.remove("nE2Link:WebTagsManager");
      agents.remove("nE2Link:TagManager");
    } else {
      String nanoName = getOriginNameFromLibrary();
      switch (nanoName)
      {
      case "Framework.Core.ApplicationContainer": 
        agents.toTop("nE2Link:ApplicationManager");
        agents.remove("nE2Link:WebTagsManager");
        agents.remove("nE2Link:TagManager");
        break;
      case "Library.Core.Application": 
        agents.remove("nE2Link:ApplicationManager");
        agents.remove("nE2Link:WebTagsManager");
        agents.remove("nE2Link:TagManager");
        break;
      default: 
        agents.remove("nE2Link:ApplicationManager");
        agents.remove("nE2Link:DataPointManager");
        agents.remove("nE2Link:WebTagsManager");
        agents.remove("nE2Link:TagManager");
      }
    }
    return agents;
  }
  
  public BIcon getIcon()
  {
    try
    {
      // Any exception while reading the name falls back to the inherited icon.
      if (getName().equals("Root")) {
        return iconTree;
      }
    }
    catch (Exception e) {}
    return super.getIcon();
  }
  
  private static final BIcon iconTree = BIcon.make("module://nE2Link/rc/icons/x16/tree.svg");
  private static final String APPLICATION_MANAGER_VIEW = "nE2Link:ApplicationManager";
  private static final String DATA_POINT_MANAGER_VIEW = "nE2Link:DataPointManager";
  private static final String WEB_TAGS_MANAGER_VIEW = "nE2Link:WebTagsManager";
  private static final String TAG_MANAGER_VIEW = "nE2Link:TagManager";
}
