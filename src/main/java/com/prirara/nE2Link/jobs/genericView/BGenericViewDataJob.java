package com.prirara.nE2Link.jobs.genericView;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.jobs.ColumnInfo;
import com.prirara.nE2Link.utils.genericView.GenericViewFilter;
import com.prirara.nE2Link.utils.genericView.GenericViewHelper;
import com.prirara.nE2Link.utils.genericView.GenericViewInfo;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.json.JSONObject;

import java.util.List;
import java.util.Optional;

import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.CopyHints;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "config",
                type = "BGenericViewDataParam",
                defaultValue = "new BGenericViewDataParam()"
        ),
        @NiagaraProperty(
                name = "columnsLoaded",
                type = "boolean",
                defaultValue = "false",
                flags = 4
        ),
        @NiagaraProperty(
                name = "filtersLoaded",
                type = "boolean",
                defaultValue = "false",
                flags = 4
        ),
        @NiagaraProperty(
                name = "resultLoaded",
                type = "boolean",
                defaultValue = "false",
                flags = 4
        )
})
@NiagaraActions({
        @NiagaraAction(
                name = "execute",
                parameterType = "BGenericViewDataParam",
                defaultValue = "new BGenericViewDataParam()",
                flags = 20
        ),
        @NiagaraAction(
                name = "getResult",
                returnType = "BNanoBaseComponent",
                flags = 4
        )
})
public class BGenericViewDataJob
        extends BSimpleJob {

    //region Properties

    /* Configuration for the job */
    public static final Property config = newProperty(0, new BGenericViewDataParam(), null);


    //@formatter:off
    /* Configuration for the job */
    public BGenericViewDataParam getConfig() { return (BGenericViewDataParam) get(config); }
    public void setConfig(BGenericViewDataParam v) { set(config, v, null); }
    //@formatter:on


    /*
     * Flag set when the job has finished loading columns.
     *
     * */
    public static final Property columnsLoaded = newProperty(4, false, null);

    //@formatter:off
    public boolean getColumnsLoaded() { return getBoolean(columnsLoaded); }
    public void setColumnsLoaded(boolean v) { setBoolean(columnsLoaded, v, null); }
    //@formatter:on


    /*
     * Flag set when the job has finished loading the component filters.
     *
     * */
    public static final Property filtersLoaded = newProperty(4, false, null);

    //@formatter:off
    public boolean getFiltersLoaded() { return getBoolean(filtersLoaded); }
    public void setFiltersLoaded(boolean v) { setBoolean(filtersLoaded, v, null); }
    //@formatter:on


    /*
     * Flag set when the job has finished building the result component.
     *
     * */
    public static final Property resultLoaded = newProperty(4, false, null);

    //@formatter:off
    public boolean getResultLoaded() { return getBoolean(resultLoaded); }
    public void setResultLoaded(boolean v) { setBoolean(resultLoaded, v, null); }
    //@formatter:on


    //endregion Properties

    //region Actions

    /* Execute the job with the desired parameter */
    public static final Action execute = newAction(20, new BGenericViewDataParam(), null);

    //@formatter:off
    /* Execute the job with the desired parameter */
    public void execute(BGenericViewDataParam parameter) { invoke(execute, parameter, null); }
    //@formatter:on


    /*
     * Getter method for the result data.
     *
     * */
    public static final Action getResult = newAction(4, null);


    //@formatter:off
    /*
     * Getter method for the result data.
     *
     * */
    public BNanoBaseComponent getResult() { return (BNanoBaseComponent) invoke(getResult, null, null); }
    //@formatter:on


    //endregion Actions

    //region Type


    @Override
    //@formatter:off
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BGenericViewDataJob.class);
    //@formatter:on

    //endregion Type

    public BGenericViewDataJob() {
        /* do nothing */
    }

    public BGenericViewDataJob(BGenericViewDataParam config) {
        if (config != null) {
            this.setConfig(config);
        }
    }

    // Cancels any running pass before swapping the config, so the new run never mixes state with
    // the old one.
    public void doExecute(BGenericViewDataParam config, Context cx) {
        this.doCancel(cx);
        this.setConfig(config);
        this.doSubmit(cx);
    }

    /* result of the filtering of the nano component */
    protected BNanoBaseComponent result;

    /* result of the column filtering */
    protected List<ColumnInfo> columns;

    /* result of the component structure filtering */
    protected List<String> addableComponents;

    @Override
    public void run(Context context) throws Exception {
        // Flags and cached fields are cleared first so readers never see data left from a previous
        // run while this one is in progress.
        this.setColumnsLoaded(false);
        this.setFiltersLoaded(false);
        this.setResultLoaded(false);

        columns = null;
        addableComponents = null;
        result = null;
        // An invalid config ends the run normally with all three flags false, so the getters keep
        // failing rather than returning stale data.
        if (!this.getConfig().isValid()) {
            return;
        }

        final String module = LEX.module.getModuleName();

        // The cast assumes the target ord resolves to a BNanoBaseComponent in the station;
        // anything else throws a ClassCastException.
        BNanoBaseComponent viewTarget = (BNanoBaseComponent) this.getConfig().getViewTargetOrd().get(Sys.getStation());
        final BOrd viewDefinitionFileOrd = this.getConfig().getViewDefinitionFileOrd();

        log().start(LEX.getText("GenericView.start", new Object[]{viewTarget.getSlotPath(), viewDefinitionFileOrd}));

        // find the GenericViewInfo interested (based on the file defined in the config)
        final GenericViewInfo viewInfo = GenericViewHelper.getGenericView(
                viewTarget.getOriginNameFromLibrary(),
                viewDefinitionFileOrd
        );

        if (viewInfo == null) {
            throw new LocalizableRuntimeException(
                    module,
                    "GenericView.viewInfoNotFound",
                    new Object[]{viewTarget.getSlotPath(), viewDefinitionFileOrd}
            );
        }

        BNanoBaseComponent dataSource = viewInfo.resolveDataSource(viewTarget);
        if (dataSource == null) {
            throw new LocalizableRuntimeException(module, "GenericView.noDataSource");
        }

        log().message(LEX.getText("GenericView.processingViewInfo",
                new Object[]{viewTarget.getSlotPath(), dataSource.getSlotPath(), viewInfo.getViewName()}));

        // save the columns definition
        List<ColumnInfo> cols = GenericViewHelper.getColumns(viewInfo, context);
        // Each field is published together with its flag under the lock, so getColumns and
        // getAddableComponents see both or neither.
        synchronized (lock) {
            this.columns = cols;
            this.setColumnsLoaded(true);
        }

        log().message(LEX.getText("GenericView.processingCols", new Object[]{cols.size(), viewDefinitionFileOrd}));

        // find the filters defined for the component structure
        GenericViewFilter filter = GenericViewHelper.getFilter(viewInfo);

        // save the list of addable components
        synchronized (lock) {
            this.addableComponents = filter.getComponentFilters();
            this.setFiltersLoaded(true);
        }

        // The filtering works on a copy with the original handles kept, so removing children never
        // touches the live data source.
        final CopyHints copyHints = new CopyHints();
        copyHints.keepHandles = true;
        copyHints.defaultOnClone = false;
        copyHints.defaultStatus = false;

        BNanoBaseComponent root = (BNanoBaseComponent) dataSource.newCopy(copyHints);
        // The copy is pruned in place; the result is only published once pruning has finished.
        filterChildren(root, filter, 0, null);
        if (!this.isAlive()) {
            return;
        }

        synchronized (lock) {
            this.result = root;
            this.setResultLoaded(true);
        }
    }

    // Recursively removes children that fail the filter and descends into those that pass,
    // stopping at subfolder levels the filter rejects.
    private void filterChildren(BNanoBaseComponent parent, GenericViewFilter filter, int subfolderLevel, String path) {
        if (!filter.isSubfolderLevelValid(subfolderLevel)) {
            return;
        }

        // Only the top call passes a null path; deeper calls receive the joined path, e.g.
        // "root/a/b".
        if (path == null || path.isEmpty()) {
            path = parent.getNanoName();
        }

        BNanoBaseComponent[] children = parent.getChildren(BNanoBaseComponent.class);

        // Progress is measured from children.length down to 0, because the loop walks the indices
        // backwards.
        int minProgress = children.length;
        int maxProgress = 0;

        // progress is tracked only on the top level, because the number
        // of nested children components is not known in advance
        if (subfolderLevel == 0) {
            // With min = n and max = 0, passing current = n gives 0%, which is the starting point.
            updateProgress(minProgress, minProgress, maxProgress);
        }

        // Iterates in reverse so removing a child does not disturb the positions of the ones still
        // to be visited.
        for (int i = children.length - 1; i >= 0; i--) {
            // Stops as soon as the job is cancelled, leaving the copy only partly filtered and
            // never publishing it.
            if (!this.isAlive()) {
                return;
            }

            BNanoBaseComponent child = children[i];

            String message = LEX.getText("GenericView.processingComponents",
                    new Object[]{subfolderLevel, path + "/" + child.getNanoName()});
            this.log().message(message);

            // if it's valid then keep in the children,
            if (!filter.matchFilter(child)) {
                // if filtered out remove the children from original component
                parent.remove(child.getPropertyInParent());
            } else {
                // else process the children
                filterChildren(child, filter, subfolderLevel + 1, path + "/" + child.getNanoName());
            }

            // progress is tracked only on the top level
            if (subfolderLevel == 0) {
                // Example with 4 children: i = 2 gives 100 * (2 - 4) / (0 - 4) = 50%.
                updateProgress(i, minProgress, maxProgress);
            }
        }
    }

    private void updateProgress(int current, int min, int max) {
        // Equal bounds, as with no children, would divide by zero, so they count as complete.
        int calcProgress = min == max ? 100 : 100 * (current - min) / (max - min);
        calcProgress = Math.min(100, Math.max(0, calcProgress));

        // Progress only ever moves forward; a lower value never replaces a higher one.
        if (calcProgress > this.getProgress()) {
            this.progress(calcProgress);
        }
    }

    /**
     * Function to get the result of this job
     */
    public BNanoBaseComponent doGetResult(Context context) {
        // The flag is read before taking the lock, so a result is only returned after run has
        // published it.
        if (!this.getResultLoaded()) {
            throw new IllegalStateException("Attempted to access result before loading has finished");
        }

        synchronized (lock) {
            return this.result;
        }
    }

    /**
     * Utility function to get the columns.
     * Fails if the columns have not been loaded yet; on a proxy space the call is forwarded to the station.
     */
    @NiagaraRpc(
            permissions = "unrestricted",
            transports = {
                    @Transport(type = TransportType.web),
                    @Transport(type = TransportType.box),
                    @Transport(type = TransportType.fox)
            }
    )
    public Object getColumns(Context cx) throws Exception {
        BComponentSpace space = this.getComponentSpace();
        // On a proxy space the local fields are never filled, so the call is made on the station
        // instead and its JSON reply is turned back into objects.
        if (space != null && space.isProxyComponentSpace()) {
            Optional rpcResult = FoxRpcUtil.doRpc(this, "getColumns", new Object[0]);
            if (rpcResult.isPresent()) {
                Object rpcResultObj = rpcResult.get();
                return Serializer.fromJson(rpcResultObj);
            }
            // Returns null when the remote call gives no value.
            return null;
        }

        synchronized (lock) {
            if (!this.getColumnsLoaded()) {
                throw new IllegalStateException("Attempted to access columns before loading has finished");
            }

            // A transportType facet marks a call from outside over web, box or fox, which needs
            // the JSON form rather than the live list.
            if (cx != null && cx.getFacets().get("transportType") != null) {
                return (List<JSONObject>) Serializer.toJson(columns, false);
            } else {
                return columns;
            }
        }
    }

    /**
     * Utility function to get the addable components.
     * Fails if the filters have not been loaded yet; on a proxy space the call is forwarded to the station.
     */
    @NiagaraRpc(
            permissions = "unrestricted",
            transports = {
                    @Transport(type = TransportType.web),
                    @Transport(type = TransportType.box),
                    @Transport(type = TransportType.fox)
            }
    )
    public Object getAddableComponents(Context cx) throws Exception {
        BComponentSpace space = this.getComponentSpace();
        if (space != null && space.isProxyComponentSpace()) {
            Optional rpcResult = FoxRpcUtil.doRpc(this, "getAddableComponents", new Object[0]);
            if (rpcResult.isPresent()) {
                Object rpcResultObj = rpcResult.get();
                return Serializer.fromJson(rpcResultObj);
            }
            return null;
        }

        synchronized (lock) {
            if (!this.getFiltersLoaded()) {
                throw new IllegalStateException("Attempted to access addableComponents before loading of filters has finished");
            }

            if (cx != null && cx.getFacets().get("transportType") != null) {
                return (List<JSONObject>) Serializer.toJson(addableComponents, false);
            } else {
                return addableComponents;
            }
        }
    }

    protected static Lexicon LEX = Lexicon.make(BGenericViewDataJob.class);

    // Guards result, columns and addableComponents together with their loaded flags.
    private final Object lock = new Object();
}
