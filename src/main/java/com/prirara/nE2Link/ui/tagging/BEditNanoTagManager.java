/*
 * Shows tag dictionary entries in a manager view so that the owning widget can add tags to a
 * target component. The constructor stores the owner and the target, then loads the target at
 * once. The model, controller and tag dictionary built by the make methods all work on that
 * target. isExisting reports whether a tag or tag group is already present. It reads the target's
 * own tags, or the owning BEditNanoTagDialog's direct and implied tag sets when the owner is that
 * dialog. The controller uses this check to prune the selection and passes double clicks on to the
 * owner's add action.
 */
package com.prirara.nE2Link.ui.tagging;

import com.tridium.workbench.util.BRelateTagsPad;
import com.tridium.workbench.util.TagUtil;

import java.util.Iterator;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.TagDictionaryService;
import javax.baja.tag.TagGroupInfo;
import javax.baja.tag.TagInfo;
import javax.baja.tag.Tags;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.treetable.BTreeTable;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTagDictionary;

@NiagaraType
public class BEditNanoTagManager extends BAbstractManager {

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEditNanoTagManager.class);

  /**
   * Component whose tags are compared against when the owner is not a BEditNanoTagDialog.
   */
  protected BComponent target;
  /**
   * Hosting widget; its type decides which tag sets isExisting reads and which add action a double
   * click runs.
   */
  protected BWidget owner;

  public BEditNanoTagManager(BWidget owner, BComponent target)
  {
    super();
    this.owner = owner;
    this.target = target;
    // Loads the target with a null context as soon as both fields are set, so the manager is
    // populated at construction without a separate load.
    doLoadValue(target, null);
  }

  public MgrModel makeModel() { return new TagMgrModel(this); }
  public MgrController makeController() { return new TagMgrController(this); }

  protected MgrTagDictionary makeTagDictionary()
  {
    BComponent target = getTarget();

    TagDictionaryService service = target.getTagDictionaryService();
    // With no TagDictionaryService reachable from the target, MgrNoServiceTagDictionary builds one
    // through TagUtil instead.
    return service != null ? new MgrNanoTagDictionary(this) : new MgrNoServiceTagDictionary(this);
  }

  public boolean isExisting(Object tagInfo)
  {
    Tags tags = target.tags();
    Tags editDialogImpliedTags = null;
    // Outside the edit dialog, a TagInfo is checked against the target's tags and a TagGroupInfo
    // through checkTagGroup; any other object counts as not existing.
    boolean isEditTagDialog = owner.getType().is(BEditNanoTagDialog.TYPE);
    if (!isEditTagDialog)
    {  	
       if (tagInfo instanceof TagInfo)
       {
     	  Id tagId = ((TagInfo) tagInfo).getTagId();
     	  return tags.contains(tagId);
       }
       // tagGroup
       return tagInfo instanceof TagGroupInfo ? checkTagGroup((TagGroupInfo)tagInfo,tags ) : false;
    }
    BEditNanoTagDialog editTagDialog = (BEditNanoTagDialog)owner;
    // Inside the dialog, the dialog's direct tag set replaces the target's tags for the single-tag
    // check.
    tags = editTagDialog.directTags.tags();
    if (editTagDialog.impliedTags != null) {
      editDialogImpliedTags = editTagDialog.impliedTags.tags();
    }
    if (tagInfo instanceof TagInfo)
    {   
      Id tagId = ((TagInfo) tagInfo).getTagId();
      if ( editDialogImpliedTags == null) return tags.contains(tagId);    	  
      // A tag counts as existing if it is in either set; for example, a tag found only among the
      // implied tags still returns true.
      return tags.contains(tagId) ||editDialogImpliedTags.contains(tagId);
    }
    
    // Group membership is checked against the implied tags alone, so with no implied tags every
    // group returns false.
    return tagInfo instanceof TagGroupInfo ? checkTagGroup((TagGroupInfo)tagInfo, editDialogImpliedTags ) : false;
  }

  /**
   * Returns true only when every tag of the group is in tags, and stops at the first one missing;
   * a null set gives false, while an empty group leaves existInAll true.
   */
  private boolean checkTagGroup(TagGroupInfo tagGroup,Tags tags)
  {
    if (tags == null) return false;    	
	  boolean existInAll = true;
	  Iterator<TagInfo> tgiTags = tagGroup.getTags();
	  while ( tgiTags.hasNext() )
	  {
		  TagInfo nextTagInfo = (TagInfo)tgiTags.next();
		  existInAll =   tags.contains(nextTagInfo.getTagId());
		  if (!existInAll)
			  break;
	  }
	  return existInAll;
  }

  protected class TagMgrController extends MgrController
  {
    public TagMgrController(BAbstractManager manager)
    {
      super(manager);
    }

    protected IMgrCommand[] makeCommands() { return new IMgrCommand[0]; }
    protected IMgrCommand[] makeTagCommands() { return new IMgrCommand[0]; }

    /**
     * Deselects rows whose subject is a String or an entry that already exists, then refreshes
     * commands, so only addable entries remain selected.
     */
    public void tagSelectionChanged()
    {
      BTreeTable table = (getManager().getMgrTagDictionary()).getTable();
      TableSelection selection = table.getSelection();

      int[] rows = selection.getRows();

      for (int row : rows) {
        Object obj = (table.getModel()).getSubject(row);
        if ((obj instanceof String) || (BEditNanoTagManager.this.isExisting(obj)))
          selection.deselect(row);
      }

      updateCommands();
    }

    /**
     * Does nothing; both command factories return empty arrays, so there is no command state to
     * refresh.
     */
    public void updateCommands()
    {
    }

    public void cellDoubleClicked(BTreeTable table, BMouseEvent event, int row, int col)
    {
      // For the edit dialog, a double click adds only if the row is still selected after the
      // pruning in tagSelectionChanged; for BRelateTagsPad it adds without that check.
      if (((BEditNanoTagManager.this.owner instanceof BEditNanoTagDialog)) && 
        (table.getSelection().isSelected(row))) {
        ((BEditNanoTagDialog)BEditNanoTagManager.this.owner).doAdd();
      }
      if (BEditNanoTagManager.this.owner instanceof BRelateTagsPad)
        ((BRelateTagsPad)BEditNanoTagManager.this.owner).doAdd();
    }
  }



  protected class TagMgrModel extends MgrModel
  {
    public TagMgrModel(BAbstractManager manager)
    {
      super(manager);
    }

    public Type getBaseNewType()
    {
      // New components are based on the target's own type.
      return getManager().getTarget().getType();
    }
  }
  public class MgrNoServiceTagDictionary extends MgrTagDictionary
  {
    public MgrNoServiceTagDictionary(BAbstractManager manager)
    {
      super(manager);
    }

    public TagDictionaryService getTagDictionaryService()
    {
      return TagUtil.makeTagDictionaryService();
    }
  }
}
