/*
 * Manager table that lists the components of the model's include types found below the manager
 * target through a BQL query, keeps a cache of the shown rows, and patches rows in place when the
 * folder manager forwards property add or remove events. doFullReload builds the cache and
 * registers for events on the target and on each row's parent; later adds and removes keep the
 * cache, the table rows and those registrations in step. Copy, paste, duplicate and cut are gated
 * per manager by its string form, and pastes go to a target chosen from the selection.
 */
package com.prirara.nE2Link.ui.viewManagers.base;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.ui.agents.BContextMenuAgent;
import com.tridium.workbench.transfer.TransferUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.ui.transfer.UnsupportedFormatException;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType
public class BNanoMgrTable_New extends BMgrTable {

	/**
	 * Cut is offered only when the manager's string form is exactly "Data Point Manager".
	 */
	public boolean isCutEnabled()	{ return getManager().toString().equals("Data Point Manager"); }
	public boolean isPasteEnabled()	{
		// BContextMenuAgent holds, per command, the manager names for which that command is
		// hidden; a match overrides the base decision.
		if(BContextMenuAgent.hidePaste.contains(getManager().toString()))
			return false;
		return super.isPasteEnabled(); 
	}
	
	public boolean isCopyEnabled() {
		if(BContextMenuAgent.hideCopy.contains(getManager().toString()))
			return false;
		
		return super.isCopyEnabled(); 
	}
	
	public boolean isDuplicateEnabled() {
		if(BContextMenuAgent.hideDuplicate.contains(getManager().toString()))
			return false;
		return super.isDuplicateEnabled(); 
	}

	public boolean isPasteSpecialEnabled()	{ return false; }

	public CommandArtifact doPaste()
			throws Exception
	{
		if (!isPasteEnabled())
			return null;

		try
		{			
			TransferEnvelope envelope = Clipboard.getDefault().getContents();
			// An empty clipboard is reported in a dialog and the paste does nothing.
			if (envelope == null)
			{
				BDialog.error(this, UiLexicon.bajaui().getText("command.paste.emptyClipboard"));
				return null;
			}

			return pasteComponent(envelope);
		}
		catch (UnsupportedFormatException ue)
		{
			BDialog.error(this, UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
		}

		return null;		
	}

	public CommandArtifact doDuplicate()
			throws Exception
	{
		if (!isDuplicateEnabled())
			return null;

		try 
		{
			// Duplicate copies the table's own current transfer data instead of the clipboard,
			// then pastes it through the same path as doPaste.
			TransferEnvelope envelope = getTransferData();
			if (envelope == null)
				return null;

			return pasteComponent(envelope);
		}
		catch (UnsupportedFormatException ue) 
		{
			BDialog.error(this, UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
		}

		return null;
	}

	private CommandArtifact pasteComponent(TransferEnvelope envelope)
			throws Exception
	{
		Mark pasteData = (Mark) envelope.getData(TransferFormat.mark);
		// COPY_ACTION is passed as the transfer action, so the pasted components are inserted as
		// copies.
		TransferContext cx = makeTransferContext(null, COPY_ACTION, envelope);
		BComponent pasteTarget = getPasteTarget(pasteData);
		return TransferUtil.insert(this, cx, pasteTarget, null);
	}

	/**
	 * Get target component to paste.
	 */
	public BComponent getPasteTarget(Mark pasteData) 
	{
		// The last selected row decides the target; with no selection, a non-Nano row or any
		// exception during the checks, the manager target is used. If the row is itself among the
		// pasted components, or its parent has the same type as a pasted component's parent, the
		// row's parent receives the paste, so duplicating a selected row lands beside it instead
		// of inside it.
		BComponent selectedComponents[] = getSelectedComponents();

		BComponent targetComponent = null;
		try 
		{
			if(selectedComponents == null || selectedComponents.length < 1)
				targetComponent = getManager().getTarget(); // Select manager.

			else if((targetComponent = selectedComponents[selectedComponents.length - 1]) == null || !(targetComponent instanceof BNanoBaseComponent))
				targetComponent = getManager().getTarget(); // Paste to manager if selected target component is not supported.

			else if(isPasteTargetSelf(pasteData, (BNanoBaseComponent)targetComponent) || isPasteTargetUnderSameParentType(pasteData, (BNanoBaseComponent)targetComponent)) // Paste to its parent if target is itself to paste or has a parent of the same type.
				targetComponent = (BNanoBaseComponent)targetComponent.getParent();
		}
		catch(Exception e) 
		{ 
			targetComponent = getManager().getTarget(); 
		}

		return targetComponent;
	}

	/**
	 * Check if target component is self to paste.
	 */
	private boolean isPasteTargetSelf(Mark pasteData, BNanoBaseComponent targetComponent)
	{
		// Equality is checked only for Nano components in the mark; other pasted objects never
		// make the target count as self.
		BObject[] pastedObjects = pasteData.getValues();
		for(BObject object : pastedObjects) 
			if(object instanceof BNanoBaseComponent && object.equals(targetComponent))
				return true;
		return false;
	}

	/**
	 * Check if any pasted component has a parent of the same type as the target component's parent.
	 */
	private boolean isPasteTargetUnderSameParentType(Mark pasteData, BNanoBaseComponent targetComponent)
	{
		// Only the parents' types are compared, not the parents themselves, so a component from a
		// different folder of the same type still redirects the paste to the target's parent.
		BObject[] pastedObjects = pasteData.getValues();
		for(BObject object : pastedObjects) 
			if(object instanceof BNanoBaseComponent && ((BNanoBaseComponent)object).getParent().getType().equals(targetComponent.getParent().getType()))
				return true;
		return false;
	}

	private final BAbstractManager manager;
	private final MgrModel model;
	public BNanoMgrTable_New(MgrModel model)
	{
		super(model);
		this.manager = model.getManager();
		this.model = model;
	}

	/**
	 * No-op; the table is reloaded through doFullReload.
	 */
	public void reload()
	{
	}

	/**
	 * The cache is built lazily: the first forwarded event triggers a full reload before the
	 * change is applied, so the added component may already be present and is then skipped by the
	 * duplicate check.
	 */
	public void updateComponents(BComponent component, int eventId)
	{
		if(!(component instanceof BNanoBaseComponent)) {
			return;
		}

		if(componentsCache == null) {
			doFullReload();
		}

		switch(eventId)
		{
		case 1 : // property added
			addComponentToView(component);
			break;
		case 2 : // property removed
			removeComponentFromView(component);
			break;
		default:
			break;
		}
	}

	private ArrayList<BComponent> componentsCache;
	private void addComponentToView(BComponent component) {
		// The cache keeps the same row from being added twice, and model.accept keeps components
		// the model rejects out of the table.
		if(componentsCache.contains(component) || !model.accept(component)) {
			return;
		}
		componentsCache.add(component);
		getComponentModel().addRow(component);
		// Subscribing registers the new row's parent if it is not yet registered, so further
		// events under it reach the manager.
		subscribe(component);
	}

	private void removeComponentFromView(BComponent component) {
		if(!componentsCache.contains(component))
			return;
		// The row leaves the cache before unsubscribe runs, otherwise unsubscribe would find it
		// still under the parent and keep the registration.
		componentsCache.remove(component);
		getComponentModel().removeRow(component);
		unsubscribe(component);
		removeChildrenIfAny(component);
	}

	private void removeChildrenIfAny(BComponent component) {
		// Only direct child components are checked here; deeper descendants are reached because
		// each removal calls this method again.
		ArrayList<BComponent> children = new ArrayList<BComponent>(Arrays.asList(component.getChildComponents()));
		Set<BComponent> setOfChildren = new HashSet<BComponent>(children);
		// Matching children are collected into a separate list first, because removing them
		// changes componentsCache and must not happen while it is being streamed.
		List<BComponent> common = componentsCache.stream().filter(setOfChildren::contains).collect(Collectors.toList());
		for(BComponent child : common) {
			removeComponentFromView(child);
		}
	}

	/**
	 * Container and include types are set before resolveDeep, which reads the includes field. Rows
	 * are kept only if the model accepts them and the current user has operator read on each; the
	 * cache is replaced with exactly the rows shown.
	 */
	public void doFullReload()	{
		BComponent target = manager.getTarget();
		setContainer(target);
		// Get the actual BComponents -----------
		includes = model.getIncludeTypes();
		BComponent[] rows = resolveDeep();
		Array<BComponent> accepted  = new Array(BComponent.class, rows.length);
		for( int i=0; i<rows.length; ++i )
			if( model.accept( rows[i] ) && rows[i].getPermissions(manager.getCurrentContext()).hasOperatorRead() )
				accepted.add(rows[i]);
		rows = (BComponent[] )accepted.trim();

		subscribe( rows );

		getComponentModel().setRows(rows);

		componentsCache = new ArrayList<BComponent>(Arrays.asList(rows));
	}

	private Type[] includes;

	private BComponent[] resolveDeep()
	{
		BComponent target = manager.getTarget();
		// The query selects the slot path of every component of the include types, listed comma
		// separated by each type's string form; with one include type this is "bql:select slotPath
		// from " followed by that type.
		StringBuilder bql = new StringBuilder();
		bql.append("bql:select slotPath from ");
		for (int i = 0; i < includes.length; i++) {
			if (i > 0)
				bql.append(", ");
			bql.append(includes[i]);
		}
		BOrd ord = BOrd.make(bql.toString());
		BITable<BObject> result = (BITable)ord.get(target);
		try (TableCursor<BObject> csr = result.cursor()) {
			ArrayList<BOrd> ords = new ArrayList<BOrd>();
			// Each cell of the first column becomes an ord, and all ords are resolved against the
			// target in one batch.
			Column col = result.getColumns().get(0);
			while (csr.next())
				ords.add(BOrd.make(csr.cell(col).toString()));
			BatchResolve r = new BatchResolve(ords.toArray(new BOrd[0]));
			r = r.resolve(target);
			return r.getTargetComponents();
		} catch (Exception e) {
			// Query or resolution failed: show no rows
		}
		// A failed query or resolve yields an empty table rather than an error.
		return new BComponent[0];
	}

	/**
	 * Used as a set of components already registered for events, each key mapping to itself, so no
	 * component is registered twice.
	 */
	private final HashMap<BComponent, BComponent> subscription = new HashMap<BComponent, BComponent>();

	private void subscribe( BComponent[] rows )
	{
		BAbstractManager mgr = manager;
		BComponent target = mgr.getTarget();
		Array list = new Array(BComponent.class);

		BComponent t = target;

		// The target and each distinct parent are added once; for example, three rows under one
		// folder with the target already registered add only that folder.
		if( target!=null && subscription.get(t)==null )
		{
			list.add(target);
			subscription.put(t, t);
		}

		// Put the parent into the list
		for(int i=0; i<rows.length; ++i)
		{
			BComponent row = rows[i];
			BComponent p = (BComponent )row.getParent();

			if( p!=null && subscription.get(p)==null )
			{
				list.add(p);
				subscription.put(p, p);
			}
		}
		// Registration is skipped when every candidate is already in the map.
		if( list.size()==0 )
			return;

		BComponent[] toSub = (BComponent[] )list.trim();

		// The model's subscribe depth, 2 for NanoFolderModel, sets how far below each registered
		// component events are received.
		int depth = model.getSubscribeDepth();

		mgr.registerForComponentEvents(toSub, depth);
	}

	/**
	 * Same registration as the array version, for a single row added from an event.
	 */
	private void subscribe( BComponent row )
	{
		BComponent target = getManager().getTarget();
		Array list = new Array(BComponent.class);
		// Put the manager target into the list of objects to subscribe to
		BComponent t = target;

		if( target!=null && subscription.get(t)==null )
		{
			list.add(target);
			subscription.put(t, t);
		}

		// Put the parent into the list
		BComponent p = (BComponent )row.getParent();

		if( p!=null && subscription.get(p)==null )
		{
			list.add(p);
			subscription.put(p, p);
		}

		if( list.size()==0 )
			return;

		BComponent[] toSub = (BComponent[] )list.trim();

		int depth = model.getSubscribeDepth();

		getManager().registerForComponentEvents(toSub, depth);
	}

	/**
	 * Unregisters the parent only when it is not the manager target and no other shown row
	 * sits under it.
	 */
	private void unsubscribe( BComponent row )
	{
		BComponent p = (BComponent )row.getParent();
		if( p==null || p==getManager().getTarget() )
			return;
		for( BComponent c : componentsCache )
			if( c.getParent()==p )
				return;
		if( subscription.get(p)!=null )
		{
			// Removing the map entry lets a later subscribe register this parent again.
			subscription.remove(p);
			getManager().unregisterForComponentEvents(p);
		}
	}
	
	/**
	 * Passed to makeTransferContext as the action for paste and duplicate.
	 */
	public static final int COPY_ACTION = 0x10;
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNanoMgrTable_New.class);
}
