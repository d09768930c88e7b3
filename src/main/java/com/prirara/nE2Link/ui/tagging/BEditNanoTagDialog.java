/*
 * Opens a modal Workbench dialog over an nE2Link component. The constructor copies the target's
 * tag group relations, tags and implied tags into two scratch components, directTags and
 * impliedTags, and shows them in field editors beside a filterable tag dictionary pane. The Add,
 * Remove, Save and Cancel buttons are linked through actions to the doX methods. Those methods
 * change only the scratch copy until doSave writes it back through the target's saveNanoTags and
 * deleteNanoTags actions. The static open methods build the dialog and restore the window bounds,
 * namespace and search that close stores in static fields; in batch mode they return the edited
 * tags to the caller as a component.
 */
package com.prirara.nE2Link.ui.tagging;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.tridium.sys.tag.ComponentRelations;
import com.tridium.sys.tag.ComponentTags;
import com.tridium.workbench.util.BEditTagManager;
import com.tridium.workbench.util.TagUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;

import javax.baja.data.BIDataValue;
import javax.baja.gx.BImage;
import javax.baja.gx.IRectGeom;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BMarker;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelation;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;
import javax.baja.tag.Tag;
import javax.baja.tag.TagDictionary;
import javax.baja.tag.TagDictionaryService;
import javax.baja.tag.TagGroupInfo;
import javax.baja.tag.TagInfo;
import javax.baja.tag.util.ImpliedTags;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.ui.table.BTable;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrTagDictionary;
import javax.baja.workbench.mgr.tag.BTagFilterEnum;

/**
 * Dialog for editing the direct tags, tag group relations and the auto tagging
 * setting of an nE2Link component.
 */
@NiagaraType
@NiagaraActions(
        {
                @NiagaraAction(name = "add"),
                @NiagaraAction(name = "remove"),
                @NiagaraAction(name = "save"),
                @NiagaraAction(name = "cancel"),
                @NiagaraAction(name = "updateCommands"),
                @NiagaraAction(name = "tagsModified")
        }
)
public class BEditNanoTagDialog
        extends BDialog
{

    //region invocations
    public void add()
    {
        invoke(add, null, null);
    }

    // The framework dispatches each Action constant to the matching doX method, so add runs doAdd.
    // The buttons and widgets reach these actions only through the linkTo calls made in the
    // constructor and the make*Button methods.
    public static final Action add = newAction(0, null);

    public void remove()
    {
        invoke(remove, null, null);
    }

    public static final Action remove = newAction(0, null);

    public void save()
    {
        invoke(save, null, null);
    }

    public static final Action save = newAction(0, null);

    public void cancel()
    {
        invoke(cancel, null, null);
    }

    public static final Action cancel = newAction(0, null);

    public void updateCommands()
    {
        invoke(updateCommands, null, null);
    }

    public static final Action updateCommands = newAction(0, null);

    public void tagsModified()
    {
        invoke(tagsModified, null, null);
    }

    public static final Action tagsModified = newAction(0, null);
    //endregion invocations

    //region type
    @Override
    public Type getType() {return TYPE;}

    public static final Type TYPE = Sys.loadType(BEditNanoTagDialog.class);
    //endregion type

    //region members
    protected BTabbedPane tabbedPane;
    // Created by mgr.makePane() and cast, so the tag dictionary manager must produce a
    // BFilterableTagDictionaryPane; close reads its namespace and search back.
    protected BFilterableTagDictionaryPane tagDictionaryPane;
    protected BButton btnSave;
    protected BButton btnAdd;
    protected BButton btnRemove;
    protected BLabel lbAutotagsEnabled;
    protected BCheckBox cbAutotagsEnabled;

    protected static final BImage addIcon = BImage.make("module://icons/x16/add.png");

    // Gates the Remove button in doUpdateCommands. It is set while loading or adding any tag that
    // is not hidden, and after a removal it is recomputed as whether any slot is left.
    protected boolean hasUnhiddenTag = false;
    // The result codes follow the BDialog button result used in this class: 1 means the user
    // saved, 2 means cancelled. It starts at 2 so that closing the window without Save counts as a
    // cancel.
    protected int results = 2;

    // In batch edit, initComponentTags loads nothing from the target, and doSave only closes with
    // result 1, leaving the caller to apply getDirectTags().
    protected boolean isBatchEdit;

    protected BWbShell shell;

    /**
     * BComponent target object that is being edited. The target object contains editable tags that
     * are displayed in BFilterableTagDictionaryPane.
     */
    protected BComponent target;

    protected BEditNanoTagManager tagManager;

    /**
     * Tag dictionary manager for this dialog
     */
    protected MgrTagDictionary mgr;

    protected static final Lexicon lex = Lexicon.make("workbench");

    // These static fields are shared by every dialog in the process. close writes them and both
    // open methods read them, so the next dialog reopens at the same bounds, namespace and search
    // text.
    private static IRectGeom lastBounds;
    private static String lastTagNamespace;
    private static String lastSearch;
    // Field editor for directTags. The commands call saveValue before reading or changing
    // directTags, and loadValue afterwards so that new or removed slots appear.
    BWbFieldEditor directEditor;
    /**
     * Contains editable object proxy for displaying tags of target.
     */
    public BComponent directTags;

    /**
     * Contains editable object proxy for displaying implied tags of target.
     */
    public BComponent impliedTags;
    //endregion members

    //region nE2Link tag overrides/additions
    public static final int TAG_GROUP_FLAGS = 16385;
    // The first pair of constants is used for tag group slots and implied tags, the second for
    // direct tags; the values are passed straight to BComponent.add as slot flags.
    public static final int IMPLIED_TAG_FLAGS = 16385;
    public static final int TAG_GROUP_TAG_FLAGS = 16384;
    public static final int DIRECT_TAG_FLAGS = 16384;

    /**
     * BRelation id for a tag group
     */
    public static final Id TAG_GROUP_RELATION = Id.newId("n:tagGroup");

    // Slots in directTags that carry this facet set to true hold a tag group ord rather than a tag
    // value. isTagGroupRelationTag tests it, and the batch open turns those slots into BRelations.
    public static final String TAG_GROUP_FACET = "tg__";

    public static final String TAG_GROUP_TAG_FACET = "tgt__";

    public static final BFacets TAG_GROUP_TAG_FACETS = BFacets.make(TAG_GROUP_TAG_FACET, true);
    public static final BFacets TAG_GROUP_FACETS = BFacets.make(TAG_GROUP_FACET, true);
    //endregion overrides

    //region statics

    public static void open(BWbShell shell, String title, BComponent base)
    {
        // When the target has a non-empty display name it is appended to the title, so a title
        // "Edit Tags" on a component shown as "AHU1" becomes "Edit Tags: AHU1".
        String who = base.getDisplayName(null);
        if (who != null && !who.isEmpty()) title = title + ": " + who;

        BEditNanoTagDialog tagDialog = new BEditNanoTagDialog(shell, title, base);
        // If mgr is null the constructor has already shown an error, so no window is opened.
        if (tagDialog.mgr != null)
        {
            if (lastBounds == null)
                tagDialog.setBoundsCenteredOnOwner();
            else
                tagDialog.setScreenBounds(lastBounds.x(), lastBounds.y(), lastBounds.width(), lastBounds.height());

            if (lastTagNamespace != null) tagDialog.setNamespace(lastTagNamespace);
            if (lastSearch != null) tagDialog.setTagSearch(lastSearch);
            tagDialog.open();
        }

    }

    // Batch variant. It returns a new component holding one slot per edited direct tag, or null on
    // cancel, when no tag service or dictionary is available, or when building the result fails.
    public static BComponent open(BWbShell shell, String title, BComponent base, boolean isBatchEdit)
    {
        BEditNanoTagDialog tagDialog = new BEditNanoTagDialog(shell, title, base, isBatchEdit);
        if (tagDialog.mgr == null) { return null; }

        if (lastBounds == null)
            tagDialog.setBoundsCenteredOnOwner();
        else
            tagDialog.setScreenBounds(lastBounds.x(), lastBounds.y(), lastBounds.width(), lastBounds.height());

        if (lastTagNamespace != null)
            tagDialog.setNamespace(lastTagNamespace);

        if (lastSearch != null)
            tagDialog.setTagSearch(lastSearch);

        tagDialog.open();
        // Only a Save sets the result to 1. Cancel and closing the window leave it at 2, and the
        // method then returns null.
        if (tagDialog.getResult() == 1)
        { /*
       Collect the edited tags and tag group relations for the caller.
       */
            BComponent tags = new BComponent();
            try
            {
                BComponent directTags = tagDialog.getDirectTags();
                Iterator<Property> tagIterator = directTags.getProperties().iterator();

                while (tagIterator.hasNext()) {

                    Object value;
                    short flags;
                    Property property = tagIterator.next();
                    String name = property.getName();
                    // A slot marked with TAG_GROUP_FACET becomes a BRelation over its stored ord
                    // and is added with flags 0. Every other slot keeps its value and gets
                    // DIRECT_TAG_FLAGS. For example, a group slot named hs$3aahu, the escaped form
                    // of hs:ahu, turns into a relation under that same slot name.
                    if (isTagGroupRelationTag(directTags, property))
                    {
                        value = makeTagGroupRelation(directTags, property);
                        flags = 0;
                    }
                    else
                    {
                        value = directTags.get(property);
                        flags = DIRECT_TAG_FLAGS;
                    }
                    tags.add(name, (BValue) value, flags);
                }
                return tags;
            }
            catch (Exception e)
            {
                // Any failure while copying slots is reported to the user, and the method falls
                // through to return null.
                BDialog.error(shell, "Error", "Failed", e);
            }
        }
        return null;
    }

    //endregion static

    //region constructors

    public BEditNanoTagDialog()
    {
        // A no-argument constructor is declared but always throws; a dialog must be built with a
        // shell, a title and a target.
        throw new IllegalStateException();
    }

    public BEditNanoTagDialog(BWbShell shell, String title, BComponent base)
    {
        this(shell, title, base, false);
    }

    public BEditNanoTagDialog(BWbShell shell, String title, BComponent base, boolean isBatchEdit)
    {
        // The true argument makes the dialog modal, so open() does not return until Save, Cancel
        // or close ends it.
        super(shell, title, true);
        this.shell = shell;
        target = base;
        this.isBatchEdit = isBatchEdit;
        tagManager = new BEditNanoTagManager(this, base);
        mgr = tagManager.getMgrTagDictionary();
        // The target must be both a BNanoComponent and a BNanoBaseComponent; otherwise these casts
        // throw ClassCastException before any UI is built.
        BNe2DeviceExt ext = ((BNanoComponent)target).getNe2DeviceExt();
        ext.requestNanoSubscription((BNanoBaseComponent)target);
        // Leases the target to depth 1 before initComponentTags reads its relation and tag slots.
        target.lease(1);

        if (mgr == null)
        {
            BDialog.error(shell, lex.getText("editTagDialog.noTagService.error.message"));
        }
        else
        {
            // A manager without a tag service is refused for components that live in a station. It
            // is accepted for other component spaces, with an offline suffix added to the title.
            if (mgr instanceof BEditTagManager.MgrNoServiceTagDictionary)
            {
                boolean isStation = target.getComponentSpace().getRootComponent() instanceof BStation;
                if (isStation)
                {
                    BDialog.error(shell, lex.getText("editTagDialog.noTagService.error.message"));
                    // Clearing mgr is how the constructor tells both open methods not to show the
                    // dialog.
                    mgr = null;
                    return;
                }
                else
                {
                    setTitle(title + " " + lex.getText("editTagDialog.template.offline.title"));
                }
            }

            Iterator<TagDictionary> dictionaries = null;
            TagDictionaryService service = mgr.getTagDictionaryService();
            if (service != null)
                dictionaries = service.getTagDictionaries().iterator();

            // The UI is built only when at least one tag dictionary is registered; otherwise an
            // error is shown and mgr is cleared.
            if (dictionaries != null && dictionaries.hasNext())
            {
                initComponentTags();

                // initComponentTags must run first because it creates directTags, and impliedTags
                // outside batch mode, which the editors load here.
                directEditor = BWbFieldEditor.makeFor(directTags);
                directEditor.loadValue(directTags);
                tabbedPane = new BTabbedPane();
                tabbedPane.addPane("Direct Tags", directEditor);

                // impliedTags stays null in batch edit, so only the Direct Tags page exists there
                // and, with setShowSingleTab(false), no tab strip is shown.
                if (impliedTags != null)
                {
                    BWbFieldEditor impliedEditor = BWbFieldEditor.makeFor(impliedTags);
                    impliedEditor.loadValue(impliedTags);
                    tabbedPane.addPane("Implied Tags", impliedEditor);
                }

                // turn off the content so that the tab pane is NOT shown if there is only one page
                tabbedPane.setShowSingleTab(false);

                /*Tags*/
                tagDictionaryPane = (BFilterableTagDictionaryPane)mgr.makePane();
                // The pane is pointed at the target and opened with the full, expanded tag list.
                // Its own filter control is hidden, so the filter stays at showAll.
                tagDictionaryPane.setTagEditComp(target);
                tagDictionaryPane.setTagFilter(BTagFilterEnum.showAll);
                tagDictionaryPane.setTagsRootExpanded(true);
                tagDictionaryPane.doUpdateDictionary();
                tagDictionaryPane.setVisible(true);
                tagDictionaryPane.setTagFilterVisible(false);

                BSplitPane dataPane = new BSplitPane();
                dataPane.setOrientation(BOrientation.vertical);
                dataPane.setWidget1(tagDictionaryPane);
                dataPane.setWidget2(tabbedPane);

                BEdgePane rootPane = new BEdgePane();
                rootPane.setCenter(dataPane);
                rootPane.setBottom(buildButtonPane());
                setContent(rootPane);

                // These links route editor changes to tagsModified, and tab or table selection
                // changes to updateCommands, which is what keeps the Add and Remove buttons
                // current.
                linkTo(directEditor, BWbFieldEditor.pluginModified, tagsModified);
                linkTo(tabbedPane, BTabbedPane.selectionModified, updateCommands);
                try
                {
                    // The dictionary table may be missing, so the link is made only when it
                    // exists. A failure here is printed without stopping dialog construction.
                    if (tagDictionaryPane != null && tagDictionaryPane.getTable() != null)
                        linkTo(tagDictionaryPane.getTable(), BTable.selectionModified, updateCommands);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Sets the initial button state; the Add button stays disabled until something is
                // selected in the dictionary.
                doUpdateCommands();
            }
            else
            {
                BDialog.error(shell, lex.getText("editTagDialog.noTagDictionaries.error.message"));
                mgr = null;
            }
        }
    }

    //endregion constructors

    //region public behaviour

    @Override
    public void computePreferredSize()
    {
        // The width follows the content's preferred width, but the height is fixed at 750.
        BWidget c = getContent();
        c.computePreferredSize();
        setPreferredSize(c.getPreferredWidth(), 750);
    }

    // Both setters forward to the dictionary pane and are only called after the constructor has
    // built it.
    private void setNamespace(String namespace)
    {
        tagDictionaryPane.setNamespace(namespace);
    }

    private void setTagSearch(String lastFilter)
    {
        tagDictionaryPane.setTagSearch(lastFilter);
    }
    //endregion public behaviour

    //region load/save

    private void initComponentTags()
    {
        try
        {
            // directTags is added under a local root component, in a slot named addTags in batch
            // mode or direct otherwise. The root itself is not kept after this method returns.
            BComponent rootComponent = new BComponent();
            hasUnhiddenTag = false;

            directTags = new BComponent();

            // In batch edit the dialog starts with an empty directTags and no implied tags,
            // whatever the target already carries.
            if (isBatchEdit)
            {
                rootComponent.add( "addTags",  directTags);
                return;
            }

            rootComponent.add( "direct",  directTags);

            impliedTags = new BComponent();
            rootComponent.add(  "implied",   impliedTags);

            TagDictionaryService service = mgr.getTagDictionaryService();
            if (service != null)
            {
                BRelation[] childRelations;
                // For a target that is not running, relations are read from its BRelation child
                // slots. Links are skipped, and only relations with the n:tagGroup id become
                // slots.
                if (!target.isRunning())
                {
                    /*load relations when target component is not running*/
                    childRelations = (BRelation[])target.getChildren(BRelation.class);
                    for (BRelation childRelation : childRelations)
                    {
                        if (childRelation instanceof BLink ) continue;
                        if (childRelation.getId().equals(TAG_GROUP_RELATION))
                        {
                            BOrd endpointOrd = childRelation.getEndpointOrd();
                            Entity endpoint = childRelation.getEndpoint();
                            // The slot name defaults to r when the endpoint is not a TagGroupInfo.
                            // Otherwise it is the escaped group name, so hs:ahu becomes hs$3aahu.
                            // A name that already exists is not added again.
                            String name = "r";
                            if (endpoint instanceof TagGroupInfo)
                            {
                                name = ((TagGroupInfo)endpoint).getGroupId().getQName();
                                name = SlotPath.escape(name);
                            }
                            if (directTags.get(name)==null)
                            {
                                Property tgProp =directTags.add(
                                                name,
                                                endpointOrd,
                                        TAG_GROUP_FLAGS);
                                directTags.setFacets(
                                        tgProp,
                                        BFacets.make(
                                                TAG_GROUP_FACET,
                                                true));
                            }
                            hasUnhiddenTag = true;
                        }
                    }
                }
                else
                {   /*When target is running, always use ComponentRelations to load relations.*/
                    // For a running target, relations come from ComponentRelations. A tag group
                    // endpoint is resolved through its own ord against the target, and the
                    // resolved component's slot path ord is what gets stored.
                    Iterator relationIterator = (new ComponentRelations(target)).iterator();
                    while(relationIterator.hasNext())
                    {
                        Relation relation = (Relation)relationIterator.next();
                        if (relation.getId().equals(TAG_GROUP_RELATION))
                        {
                            Entity endpoint = relation.getEndpoint();
                            if (endpoint instanceof TagGroupInfo )
                            {
                                endpoint.getOrdToEntity().ifPresent(ord -> {
                                    BOrd slotPathOrd = ord.get(target).asComponent().getSlotPathOrd();

                                    TagGroupInfo tagGroup = (TagGroupInfo)endpoint;
                                    directTags.add(
                                            SlotPath.escape(tagGroup.getGroupId().getQName()),
                                            slotPathOrd,
                                            TAG_GROUP_FLAGS);
                                    hasUnhiddenTag = true;
                                });
                            }
                        }
                    }
                }

                //load tags into directTags
                for (Iterator iter = (new ComponentTags( target )).iterator(); iter.hasNext();)
                {
                    // Each tag is matched to the target property with the same escaped name so
                    // that its slot flags can be copied along with its value.
                    Tag tag = (Tag)iter.next();
                    Property property =
                            target.getProperty( SlotPath.escape(tag.getId().getQName())  );
                    int flags = target.getFlags( property );
                    // Frozen tag properties get the extra marker bit, which doRemove's mask later
                    // checks. Tags whose hidden bit (4) is clear count toward hasUnhiddenTag.
                    if (property != null  &&  property.isFrozen())
                    {
                        // mark frozen tags
                        flags |= 0x10000000;
                    }
                    else if ((flags&4)==0)
                    {
                        // tag is not hidden
                        hasUnhiddenTag = true;
                    }
                    // A tag whose name is already taken, for instance by a tag group slot loaded
                    // above, is not copied.
                    if ( directTags.get( SlotPath.escape(  tag.getId().getQName() )  ) == null)
                        directTags.add( SlotPath.escape(  tag.getId().getQName()  ),  (BValue)tag.getValue(), flags );
                }

                // load implied into implied tags
                Iterator iter = (new ImpliedTags( service, target)).iterator();
                while (iter.hasNext())
                {
                    Tag tag = (Tag)iter.next();
                    // Implied tags that duplicate a direct tag are left out. An implied tag
                    // already present is overwritten, so the last value returned by the iterator
                    // wins.
                    String tagName = SlotPath.escape(  tag.getId().getQName());

                    if (directTags.get(tagName) == null)
                    {
                        Property p = impliedTags.getProperty(tagName);
                        if (p==null)
                        {
                            impliedTags.add(
                                    tagName,
                                    (BValue)tag.getValue(),
                                    IMPLIED_TAG_FLAGS, (Context) null);
                        }
                        else
                        {
                            impliedTags.set(p, (BValue)tag.getValue());
                            impliedTags.setFlags(p, IMPLIED_TAG_FLAGS);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any load failure is only printed, so the dialog can still open with whatever slots
            // were loaded before the error.
            e.printStackTrace();
        }
    }

    //endregion load/save

    //region commands

    public void doAdd()
    {
        boolean isAdHoc = false;
        // Selected tag groups are added first. Only those that are also Entities with an ord to
        // the group are used, and a name already present is skipped.
        ArrayList<TagGroupInfo> selectedTagGroups = getSelectedTagGroupInfos();
        if (selectedTagGroups.size() > 0)
        {
            isAdHoc=false;


            for( TagGroupInfo tagGroup : selectedTagGroups)
            {
                if (tagGroup instanceof Entity)
                {
                    Optional<BOrd> ord = ((Entity)tagGroup).getOrdToEntity();
                    if (ord.isPresent())
                    {
                        String tgName = SlotPath.escape(tagGroup.getGroupId().getQName());
                        if (directTags.get(tgName) != null) continue;
                        // The group ord is resolved against the target, and its slot path ord is
                        // stored with TAG_GROUP_FACETS. That facet is what lets doSave's relation
                        // check and the batch open treat the slot as a group rather than a tag.
                        BOrd slotPathOrd = ord.get().get(target).asComponent().getSlotPathOrd();
                        Property tgProp = directTags.add( tgName, slotPathOrd, TAG_GROUP_FLAGS);
                        directTags.setFacets(tgProp,TAG_GROUP_FACETS);
                    }
                }
            }
        }

        // Selected plain tags are added with their dictionary default value. Duplicates are
        // ignored, so selecting a tag that is already present changes nothing.
        ArrayList<TagInfo> selectedTags = getSelectedTagInfos();
        if (selectedTags.size() > 0)
        {
            isAdHoc=false;
            for( TagInfo tag : selectedTags)
            {
                String name = SlotPath.escape(tag.getTagId().getQName());
                if (directTags.get(name)==null)
                {
                    directTags.add(name,(BValue)tag.getDefaultValue(),DIRECT_TAG_FLAGS);
                    hasUnhiddenTag = true;
                }
            }
        }

        if (isAdHoc)
        {
            BTextField idTextField = new BTextField();
            BListDropDown typeDropDown = new BListDropDown();
            TypeInfo[] types = Sys.getRegistry().getConcreteTypes(BIDataValue.TYPE.getTypeInfo());
            BList list = typeDropDown.getList();
            Arrays.stream(types).forEach(list::addItem);
            typeDropDown.setSelectedItem(BMarker.TYPE.getTypeInfo());

            BGridPane grid = new BGridPane(2);
            grid.add(null, new BLabel(lex.getText("add.tag.tagId")));
            grid.add(null, idTextField);
            grid.add(null, new BLabel(lex.getText("add.tag.type")));
            grid.add(null, typeDropDown);

            BBorderPane pane = new BBorderPane(grid, 10f, 10f, 10f, 10f);

            while (true)
            {
                int ret = BDialog.open(this, lex.getText("add.tag.title"), pane, 3, addIcon);
                if (1 != ret) return;

                String id = idTextField.getText();
                if (TagUtil.isValidTagId(id))
                { // trim whitespace from the namespace part of the tag id
                    String[] split = id.split(":");
                    String name = SlotPath.escape(split[0].trim()+':'+split[1]);
                    if(directTags.get(name) != null){
                    return;
                }

                    Object type = typeDropDown.getSelectedItem();
                try
                {
                    BValue value = (( TypeInfo ) type).getInstance().asValue();
                    directTags.add(name, value, DIRECT_TAG_FLAGS);
                    hasUnhiddenTag = true;
                }
                    catch (Exception e)
                {
                    e.printStackTrace();
                }

                    break;
                }
                else
                {
                    BDialog.error(this, lex.getText("add.tag.error.title"), lex.getText("add.tag.error.invalid.id", new Object[]{id}));
                }
            }
        }

        try
        {
            // The editor is saved first so values typed into it are kept, then reloaded so the new
            // slots show. A save failure is only printed.
            directEditor.saveValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        directEditor.loadValue(directTags);

        // Marks the edit and refreshes the buttons, then clears the dictionary selection, which
        // disables Add again through doUpdateCommands.
        doTagsModified();
        doUpdateCommands();
        this.mgr.clearSelectedObjects();
    }

    public void doRemove()
    {
        try
        {
            // Pending edits in the field editor are written into directTags before its slot list
            // is read.
            directEditor.saveValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Property[] properties = directTags.getPropertiesArray();
        // A checkbox is created for every slot, but only removable ones are placed in the grid.
        // The grid has 8 cells per row, which holds four checkbox and label pairs.
        BCheckBox[] deleteSelect = new BCheckBox[properties.length];
        int colCount = 4;
        int gridSize = 2 * colCount;
        BEdgePane edgePane = new BEdgePane();
        BGridPane grid = new BGridPane(gridSize);
        boolean anyTagsToRemove = false;
        for (int i = 0; i < properties.length; i++)
        {
            deleteSelect[i] = new BCheckBox();
            // hidden and frozen tags cannot be removed
            if ( ( directTags.getFlags(properties[i]) & 0x10000004 ) == 0 )
            {
                grid.add(null, deleteSelect[i]);
                grid.add(null, new BLabel(SlotPath.unescape(properties[i].getName())));
                anyTagsToRemove = true;
            }
        }

        if (!anyTagsToRemove)
        {
            BDialog.info(this, lex.get("EditNanoTagsDialog.noRemovableTags", "No tags to remove."));
            return;
        }

        BCheckBox removeAll = new BCheckBox();
        // With a single slot, which this check has already shown to be removable, its box is
        // pre-ticked. With more than one slot a Remove All box is added under the grid instead.
        if (properties.length == 1)
        {
            deleteSelect[0].setSelected(true);
        }
        else if (properties.length > 1)
        {
            BGridPane removePane = new BGridPane(2);
            removePane.add(null, removeAll);
            removePane.add(null, new BLabel("Remove All"));
            edgePane.setBottom(removePane);
        }

        BScrollPane content = new BScrollPane( grid );
        edgePane.setCenter(content);
        // The option value 3 selects the dialog's button set, and a return of 1 is taken as
        // confirmation.
        if ( 1 == BDialog.open( this, lex.getText("Remove"), edgePane, 3 ))
        {
            for(int i=0; i<properties.length; i++)
            {
                // A null parent identifies a checkbox that was never shown, so Remove All only
                // affects the removable slots. For example, with three tags of which one is
                // hidden, Remove All deletes just the other two.
                if ( deleteSelect[i].getParent()!=null  &&
                        (removeAll.isSelected() || deleteSelect[i].isSelected()) )
                {
                    directTags.remove(properties[i]);
                }
            }

            directEditor.loadValue(directTags); // refresh
            properties = directTags.getPropertiesArray(); // check field count
            // After a removal, the Remove button stays enabled as long as any slot remains,
            // whether or not it is hidden.
            hasUnhiddenTag = properties.length > 0;
            doTagsModified();
            doUpdateCommands();
        }
    }
    public void doSave()
    {
        try
        {
            // The auto tagging choice is applied to the target before the editor is saved. If
            // either step throws, the error is shown and the dialog stays open.
            if ( target instanceof BNanoComponent )
            {
                ( ( BNanoComponent ) target ).setNe2AutoTagging( cbAutotagsEnabled.getSelected() );
            }
            directEditor.saveValue();
        }
        catch (Exception ex)
        {
            BDialog.error(shell, ex.getLocalizedMessage());
            return;
        }

        // In batch mode nothing is written to the target; the batch open reads the edited
        // directTags after close.
        if (isBatchEdit)
        {
            results = 1;
            close();
            return;
        }

        // Existing tag group relations on the target whose group id no longer appears among the
        // edited tags are removed. For example, deleting the hs$3aahu slot drops the relation to
        // group hs:ahu. Relations to other kinds of endpoints are kept.
        ComponentTags editedTags = new ComponentTags( directTags );
        BRelation[] relations = (BRelation[])target.getChildren(BRelation.class);

        for(BRelation existingRelation : relations)
        {
            if (existingRelation instanceof BLink) continue;
            Entity endpoint = existingRelation.getEndpoint();
            if (!(endpoint instanceof TagGroupInfo) || !(endpoint instanceof BComponent)) continue; // do not delete non-TagGroups relations

            TagGroupInfo tagGroupInfo = (TagGroupInfo)endpoint;
            if( !editedTags.contains(tagGroupInfo.getGroupId()) )
            {
                target.remove(existingRelation);
            }
        } // remove relation that is NOT in tags

        // Both nano tag actions receive the full edited directTags component, first saveNanoTags
        // and then deleteNanoTags.
        target.invoke(BNanoBaseComponent.saveNanoTags, directTags);
        target.invoke(BNanoBaseComponent.deleteNanoTags, directTags);
        results = 1;
        close();
    }

    public void doCancel()
    {
        // Cancel leaves the target untouched because every edit so far lives only in the scratch
        // components.
        results = 2;
        close();
    }

    //endregion commands

    //region modification support

    public BComponent getDirectTags()
    {
        return directTags;
    }

    public int getResult()
    {
        return results;
    }

    public void doTagsModified()
    {
        // Notifies the tag manager's controller and keeps Save enabled after each change to the
        // direct tags.
        tagManager.getController().tagSelectionChanged();
        btnSave.setEnabled(true);
    }

    public void doUpdateCommands()
    {
        // Add needs a dictionary selection and Remove needs hasUnhiddenTag, and both apply only on
        // the Direct Tags page. The implied page always has both disabled because implied tags
        // cannot be edited here.
        BWidget selectedTab = tabbedPane.getSelectedPane();
        if (selectedTab.equals(directEditor))
        {
            btnAdd.setEnabled(mgr.getSelectedObjects().length > 0);
            btnRemove.setEnabled(hasUnhiddenTag);
        }
        else
        {
            btnAdd.setEnabled(false);
            btnRemove.setEnabled(false);
        }
    }

    private ArrayList<TagGroupInfo> getSelectedTagGroupInfos()
    {
        // Filters the manager's current selection by type. The tag variant below does the same for
        // TagInfo, and both return an empty list when nothing matching is selected.
        ArrayList<TagGroupInfo> tagGroupInfos = new ArrayList<TagGroupInfo>();
        Object[] selectedObjects = mgr.getSelectedObjects();
        for( Object selectedObject : selectedObjects )
        {
            if (selectedObject instanceof TagGroupInfo) {tagGroupInfos.add( (TagGroupInfo)selectedObject );}
        }
        return tagGroupInfos;
    }

    private ArrayList<TagInfo> getSelectedTagInfos()
    {
        ArrayList<TagInfo> tagInfos = new ArrayList<TagInfo>();
        Object[] selectedObjects = mgr.getSelectedObjects();
        for( Object selectedObject : selectedObjects )
        {
            if (selectedObject instanceof TagInfo) {tagInfos.add( (TagInfo)selectedObject );}
        }
        return tagInfos;
    }

    private BPane buildButtonPane()
    {
        // Fixes the order of the bottom row. The autotag label and checkbox are built here too, so
        // cbAutotagsEnabled exists before doSave reads it.
        BFlowPane pane = new BFlowPane();
        pane.setAlign( BHalign.center );
        pane.add(null, makeSaveButton());
        pane.add(null, makeAddButton());
        pane.add(null, makeRemoveButton());
        pane.add(null, makeCancelButton());
        pane.add(null, makeEnabledAutotagsLabel());
        pane.add(null, makeEnabledAutotagsCheckbox());
        return pane;
    }

    protected BButton makeCancelButton()
    {
        // Each button is tied to its action with linkTo rather than a listener, so a press invokes
        // the action and reaches the matching doX method.
        BButton btnCancel = new BButton(new Command(this, lex, "cancel"));
        linkTo(btnCancel, BButton.actionPerformed, cancel);
        return btnCancel;
    }

    protected BButton makeAddButton()
    {
        btnAdd = new BButton(new Command(this,lex, "command.add"));
        btnAdd.setText("Add Tag");
        linkTo(btnAdd, BButton.actionPerformed, add);
        // Add and Remove start disabled; doUpdateCommands enables them once a selection or
        // removable tags exist.
        btnAdd.setEnabled(false);
        return btnAdd;
    }

    protected BButton makeRemoveButton()
    {
        btnRemove = new BButton(new Command(this, lex, "command.remove"));
        btnRemove.setText("Remove Tag");
        linkTo(btnRemove, BButton.actionPerformed, remove);
        btnRemove.setEnabled(false);
        return btnRemove;
    }

    protected BButton makeSaveButton()
    {
        btnSave = new BButton(new Command(this, lex, "bogFile.save"));
        linkTo(btnSave, BButton.actionPerformed, save);
        btnSave.setEnabled(true);
        return btnSave;
    }

    //NOTE specific for nE2Link
    protected BLabel makeEnabledAutotagsLabel()
    {
        lbAutotagsEnabled = new BLabel("Autotags Enabled:");
        return lbAutotagsEnabled;
    }

    //NOTE specific for nE2Link
    protected BCheckBox makeEnabledAutotagsCheckbox()
    {
        cbAutotagsEnabled = new BCheckBox();

        // Equipment components always show auto tagging as on, and the box cannot be changed. Any
        // other target must be a BNanoBaseComponent, whose current setting is shown.
        if ( target instanceof BNanoEquipment )
        {
            cbAutotagsEnabled.setEnabled(false);
            cbAutotagsEnabled.setSelected(true);
        }
        else
        {
            cbAutotagsEnabled.setEnabled(true);
            cbAutotagsEnabled.setSelected( ( ( BNanoBaseComponent ) target ).getNe2AutoTagging() );
        }
        return cbAutotagsEnabled;
    }

    @Override
    public void close()
    {
        // Stores the window bounds and the dictionary pane's namespace and search for the next
        // dialog before the normal close runs.
        lastBounds = getScreenBounds();
        lastTagNamespace = tagDictionaryPane.getNamespace();
        lastSearch = tagDictionaryPane.getTagSearch();
        super.close();
    }

    //endregion modification support

    //region tag support

    private static boolean isTagGroupRelationTag(BComponent directTags, Property property)
    {
        // A slot without the facet reads as false, so only slots added as tag groups are treated
        // as relations.
        BFacets slotFacets = directTags.getSlotFacets(property);
        return slotFacets.getb(TAG_GROUP_FACET, false);
    }

    private static boolean isTagGroupTag(BComponent directTags, Property property)
    {
        BFacets slotFacets = directTags.getSlotFacets(property);
        return slotFacets.getb(TAG_GROUP_TAG_FACET, false);
    }

    // Returns a tag group relation over the slot's ord, or null when the slot is not a group slot
    // or does not hold a BOrd.
    private static BRelation makeTagGroupRelation(BComponent directTags, Property property)
    {
        if (isTagGroupRelationTag(directTags, property))
        {
            BValue value = directTags.get(property);
            if (value instanceof BOrd )
            {
                return new BRelation(TAG_GROUP_RELATION, (BOrd)value);
            }
        }
        return null;
    }

    private static boolean hasRelation(BRelation relation, BComponent component)
    {
        boolean hasRelation = false;
        BRelation[] relations = (BRelation[])component.getChildren(BRelation.class);

        for(BRelation existingRelation:relations)
        {
            if (existingRelation instanceof BLink) continue;
            BObject existingEp = existingRelation.getEndpointOrd().resolve(component).get();
            BObject givenEp = relation.getEndpointOrd().resolve(component).get();

            if (existingRelation.getId().equals(relation.getId())  &&  existingEp.equals(givenEp))
            {
                hasRelation = true;
                break;
            }
        }
        return hasRelation;
    }
    //endregion tag support
}
