/*
 * Runs a station job that starts a discovery on a Nano component and collects what the device
 * reports, until discovery finishes, fails or times out. run resolves the target and its discover
 * extension, subscribes to the target's progress and file-path properties, invokes the target's
 * "Discover" action and polls the shared flags that the subscriber sets. Each new discovery file
 * path is queued on a single-thread executor, which reads the JSON file and parses columns,
 * recipes and discovered objects into fields guarded by jobUpdateLock. Columns, recipes and the
 * latest discovered objects are read back through getColumns (also callable over RPC) and the two
 * actions, which refuse to answer before parsing has filled them.
 */
package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.utils.FileUtil;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONTokener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperties({
        // The job's inputs: target ord plus the start and finish timeouts that run and
        // startDiscovery read.
        @NiagaraProperty(name = "params", type = "BNanoDiscoverJobParam", defaultValue = "new BNanoDiscoverJobParam()"),
        @NiagaraProperty(name = "columnsLoaded", type = "boolean", defaultValue = "false"),
        @NiagaraProperty(name = "discoveredObjectsCount", type = "int", defaultValue = "-1")
})
@NiagaraActions({
        // Both actions hand back objects that a file parse has built, and fail if no discovery
        // file has been parsed yet.
        @NiagaraAction(name = "getDiscoveredObjects", returnType = "BDiscoveredNanoObjects", flags = 4),
        @NiagaraAction(name = "getRecipes", returnType = "BNanoRecipes", flags = 4)
})
public class BNanoDiscoverJob extends BSimpleJob {
    /*-
     class BNanoDiscoverJob
     {
       properties
       {
         params: BNanoDiscoverJobParam
           default:  new BNanoDiscoverJobParam()
         columnsLoaded: boolean
           default:  false
         discoveredObjectsCount: int
           default:  -1
       }
       actions
       {
         getDiscoveredObjects()
           returns: BDiscoveredNanoObjects
         getRecipes()
           returns: BNanoRecipes
       }
     }
    -*/
    /*+*/
    // <editor-fold defaultstate="collapsed" desc="Properties & Actions (BNanoDiscoverJob)">
    //region Properties & Actions (BNanoDiscoverJob)

    public static final Property params =
            newProperty(0, new BNanoDiscoverJobParam(), null);
    // Read in run and startDiscovery to get the target ord and the two discovery timeouts.
    public BNanoDiscoverJobParam getParams() {
        return (BNanoDiscoverJobParam)get(params);
    }
    public void setParams(BNanoDiscoverJobParam v) {
        set(params, v, null);
    }

    // Becomes true once the first discovery file has been parsed; getColumns and doGetRecipes use
    // it as their readiness check.
    public static final Property columnsLoaded =
            newProperty(0, false, null);
    public boolean getColumnsLoaded() {
        return getBoolean(columnsLoaded);
    }
    public void setColumnsLoaded(boolean v) {
        setBoolean(columnsLoaded, v, null);
    }

    // Starts at -1 and changes only when a discovery file has been parsed, so -1 means no objects
    // are available yet.
    public static final Property discoveredObjectsCount =
            newProperty(0, -1, null);
    public int getDiscoveredObjectsCount() {
        return getInt(discoveredObjectsCount);
    }
    public void setDiscoveredObjectsCount(int v) {
        setInt(discoveredObjectsCount, v, null);
    }

    public static final Action getDiscoveredObjects =
            newAction(4, null);
    // Typed wrapper that invokes the action, so the call ends up in doGetDiscoveredObjects.
    public BDiscoveredNanoObjects getDiscoveredObjects() {
        return (BDiscoveredNanoObjects)invoke(getDiscoveredObjects, null, null);
    }

    public static final Action getRecipes =
            newAction(4, null);
    // Typed wrapper that invokes the action, so the call ends up in doGetRecipes and may block
    // while columns load.
    public BNanoRecipes getRecipes() {
        return (BNanoRecipes)invoke(getRecipes, null, null);
    }

    //endregion Properties & Actions (BNanoDiscoverJob)
    // </editor-fold>
    /*+*/

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoDiscoverJob.class);

    // Lexicon for this class; every LocalizableRuntimeException below is raised under MODULE with
    // a key from it.
    protected static Lexicon LEX = Lexicon.make(BNanoDiscoverJob.class);
    protected static String MODULE = LEX.module.getModuleName();

    // run requires the target status ordinal to equal this value, both before starting and on
    // every poll.
    private static int OK_VALUE = 8;

    public BNanoDiscoverJob() {
    }

    // Used when the job is created with its target and timeouts ready.
    public BNanoDiscoverJob(BNanoDiscoverJobParam params) {
        setParams(params);
    }

    //region Discover Job support

    protected ExecutorService fileProcessingExecutor = Executors.newSingleThreadExecutor();
    // Guards columns, recipes and discoveredNanoObjects, which the file-processing thread writes
    // and RPC and action callers read.
    protected Object jobUpdateLock = new Object();

    // Set at the start of run and used by every later step, including the parsers and the cleanup
    // in finally.
    private BNanoBaseComponent target;
    private BNanoExtension discoverExt;
    // Progress and file-path slots on the target that belong to the discover extension; the
    // subscriber compares event slots against these two.
    private Property discoverProgressProp;
    private Property discoverFileProp;
    // Last file path seen, first read from the target in run and then replaced by the subscriber
    // on each file-path change.
    private String discoveryFilePath;
    // Set by the subscriber thread and polled by startDiscovery and the wait loop in run.
    private boolean isDiscoveryRunning;
    private boolean isDiscoveryFinished;
    // Any failure stored here ends the wait loop in run, and finally throws it after cleanup.
    private Exception lastDiscoveryException;

    // Replaced only by the first parsed file; later files update only discoveredNanoObjects.
    private ArrayList<ColumnInfo> columns;
    private BNanoRecipes recipes;
    private BDiscoveredNanoObjects discoveredNanoObjects;

    // Resolves and checks the target, subscribes, starts discovery and then waits in 500 ms steps
    // until the device reports 100 % progress, the job stops being alive, or an error or timeout
    // has been recorded. Cleanup in finally runs on every exit, so subscriptions are released even
    // when a check throws.
    @Override
    public void run(Context context) throws Exception {
        try {
            BOrd targetOrd = getParams().getTargetOrd();
            // A null ord means the job has no target, which is reported as an undefined target.
            target = (targetOrd != BOrd.NULL) ? (BNanoBaseComponent)targetOrd.get(Sys.getStation()) : null;
            if (target == null)
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.undefinedViewTarget");

            log().start(LEX.getText("NanoDiscover.start", new Object[]{target.getSlotPath()}));

            // Cleared so no reader sees data as loaded until a file from this run has been parsed.
            setColumnsLoaded(false);

            // The first BNanoDiscoverExtension child is used; without one the target cannot be
            // discovered.
            discoverExt = getDiscoverExt(target);
            if (discoverExt == null)
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidViewTarget");

            if (target == null || ((BStatusEnum)target.getProperty("status").getDefaultValue()).getValue().getOrdinal() != OK_VALUE) {
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.error");
            }

            // Both slots are looked up by the host name the target gives to the extension's
            // "filePath" and "progress" slots, so the subscriber can match events against them.
            discoverFileProp = target.getProperty(target.getHostNameForExtensionSlot(discoverExt.getOriginNameFromLibrary(), "filePath"));
            discoverProgressProp = target.getProperty(target.getHostNameForExtensionSlot(discoverExt.getOriginNameFromLibrary(), "progress"));

            // Remembered before starting so the first file change has a previous path to pass
            // along.
            discoveryFilePath = getDiscoverFilePath();
            System.out.println("Discover file Path before start: " + discoveryFilePath);

            // The permanent subscription and the local subscriber are set up before the Discover
            // action is invoked, so the first progress or file event is not lost; startDiscovery
            // depends on the subscriber to set isDiscoveryRunning.
            BNanoPermanentSubscriptionArg subscribeToNano = new BNanoPermanentSubscriptionArg(context);
            subscribeToNano.addComponent(target);
            target.getNe2DeviceExt().doRequestNanoPermanentSubscription(subscribeToNano);
            discoverExtSubscriber = new DiscoverExtSubscriber();
            discoverExtSubscriber.subscribe(target);

            // Fails when the running flag was not set within the start timeout.
            if (!startDiscovery()) {
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.cannotStartDiscovery");
            }
            log().message(LEX.get("NanoDiscover.startedDiscovery", "Successfully started discovery"));

            boolean finished = false;
            // The finish timeout is measured from here, after discovery has started, not from the
            // start of the job.
            BAbsTime startTime = BAbsTime.now();
            BAbsTime endTime = startTime.add(getParams().getDiscoveryFinishTimeout());
            while (!finished) {
                // A status change away from OK_VALUE while waiting aborts the job at once.
                if (((BStatusEnum)target.getProperty("status").getDefaultValue()).getValue().getOrdinal() != OK_VALUE) {
                    throw new LocalizableRuntimeException(MODULE, "NanoDiscover.error");
                }
                // A timeout is stored rather than thrown, so the loop ends on its next check and
                // finally throws it after cleanup.
                if (BAbsTime.now().isAfter(endTime)) {
                    lastDiscoveryException = new LocalizableRuntimeException(MODULE, "NanoDiscover.discoverTimeout",
                            new Object[]{getParams().getDiscoveryFinishTimeout().getSeconds()});
                }
                // Any one of the three conditions ends the wait; e.g. progress reaching 100 sets
                // isDiscoveryFinished, and a parse error sets lastDiscoveryException.
                finished = isDiscoveryFinished || !isAlive() || lastDiscoveryException != null;

                Thread.sleep(500);
            }
        }

        finally {
            // Queued file parses get up to 15 seconds to complete; after that, still-running work
            // is interrupted with shutdownNow.
            if (fileProcessingExecutor != null) {
                fileProcessingExecutor.shutdown();
                fileProcessingExecutor.awaitTermination(15, TimeUnit.SECONDS);
                if (!fileProcessingExecutor.isTerminated()) {
                    fileProcessingExecutor.shutdownNow();
                }
            }
            // Removes the local subscriber before the device-level unsubscription so no events
            // reach the job after it ends.
            if (discoverExtSubscriber != null) {
                discoverExtSubscriber.unsubscribeAll();
            }
            if (target != null) {
                BNanoPermanentUnsubscriptionArg unsubscribeFromNano = new BNanoPermanentUnsubscriptionArg(context);
                unsubscribeFromNano.addComponent(target);
                target.getNe2DeviceExt().doRequestNanoPermanentUnsubscription(unsubscribeFromNano);
            }
            // Rethrows a stored timeout or file-parse error; an exception thrown in the try block
            // is replaced by this one when both exist.
            if (lastDiscoveryException != null) {
                throw lastDiscoveryException;
            }
        }
    }

    // Invokes the target's "Discover" action and then polls every 100 ms until the subscriber
    // reports that discovery is running or the start timeout passes. An interrupt stops the wait
    // early, and the result is whatever the running flag holds at that moment.
    protected boolean startDiscovery() throws Exception {
        // The action is found by name in the target's action map; a target without a "Discover"
        // entry cannot be discovered.
        Property discoverActionProp = target.nanoActionsByName.get("Discover");
        if (discoverActionProp == null) {
            throw new LocalizableRuntimeException(MODULE, "NanoDiscover.noDiscoverAction");
        }
        BNanoAction discoverAction = (BNanoAction)target.get(discoverActionProp);
        discoverAction.invoke(target, null);

        BAbsTime startTime = BAbsTime.now();
        BAbsTime timeOut = startTime.add(getParams().getDiscoveryStartTimeout());
        while (!isDiscoveryRunning && !BAbsTime.now().isAfter(timeOut)) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                break;
            }
        }
        return isDiscoveryRunning;
    }

    // Runs on event delivery, not on the job thread: it turns progress and file-path changes on
    // the target into the shared flags and queues file parsing.
    class DiscoverExtSubscriber extends Subscriber {
        @Override
        public void event(BComponentEvent componentEvent) {
            // Only events with id 0, property changes, are handled; all other component events are
            // ignored.
            if (componentEvent.getId() == 0) {
                if (componentEvent.getSlot().equals(discoverProgressProp)) {
                    double percent = ((BNanoStatusNumeric)componentEvent.getValue()).getValue();
                    // Progress at or above 100 ends discovery; a value below 100 while not running
                    // marks it as running, e.g. 40 sets running and clears finished, then 100 sets
                    // finished.
                    if (percent >= 100.) {
                        isDiscoveryRunning = false;
                        isDiscoveryFinished = true;
                    }
                    if (!isDiscoveryRunning && percent < 100.) {
                        isDiscoveryRunning = true;
                        isDiscoveryFinished = false;
                    }

                    // Forwarded for every progress value, including the final 100.
                    doDiscoveryProgressChanged(percent);
                }
                else if (componentEvent.getSlot().equals(discoverFileProp)) {
                    // A new file path is also proof that discovery is running, even if no progress
                    // change has arrived yet.
                    if (!isDiscoveryRunning) {
                        isDiscoveryRunning = true;
                    }

                    // The old path is captured before the field is overwritten so the parse step
                    // receives both paths.
                    String oldFilePath = discoveryFilePath;
                    discoveryFilePath = ((BStatusString)componentEvent.getValue()).getValue();
                    // An empty path is stored but not parsed.
                    if (discoveryFilePath.length() > 0) {
                        // The single-thread executor parses files one at a time in arrival order,
                        // so a slow parse never blocks event delivery.
                        fileProcessingExecutor.execute(() -> {
                            try {
                                doDiscoveryFileChanged(oldFilePath, discoveryFilePath);
                            } catch (Exception ex) {
                                // Stored so the wait loop in run stops and finally throws the
                                // error.
                                lastDiscoveryException = ex;
                            }
                        });
                    }
                }
            }
        }
    }

    // Created in run and kept so finally can unsubscribe it.
    DiscoverExtSubscriber discoverExtSubscriber;

    // Exposed as an RPC over web, box and fox transports.
    @NiagaraRpc(permissions = "unrestricted", transports = {
            @Transport(type = TransportType.web),
            @Transport(type = TransportType.box),
            @Transport(type = TransportType.fox)
    })
    public Object getColumns(Context cx) throws Exception {
        // On a proxy side the call is forwarded to the station over fox and the JSON reply is
        // deserialized; with no reply it returns null.
        BComponentSpace space = getComponentSpace();
        if (space != null && space.isProxyComponentSpace()) {
            Optional rpcResult = FoxRpcUtil.doRpc(this, "getColumns", new Object[0]);
            if (rpcResult.isPresent()) {
                Object rpcResultObj = rpcResult.get();
                return Serializer.fromJson(rpcResultObj);
            }
            else return null;
        }
        else {
            // Station side: fails if no file has been parsed yet, instead of waiting like
            // doGetRecipes.
            synchronized (jobUpdateLock) {
                if (!getColumnsLoaded())
                    throw new IllegalStateException("Attempted to access columns before loading has finished");

                // A transportType facet in the context marks a remote caller, who gets the columns
                // serialized to JSON; local callers get the ArrayList itself.
                if (cx != null && cx.getFacets().get("transportType") != null) {
                    List<JSONObject> jsonCols = (List<JSONObject>)Serializer.toJson(columns, false);
                    return jsonCols;
                }
                else
                    return columns;
            }
        }
    }

    // Waits up to 20 polls of 500 ms, about 10 seconds, for the first file to be parsed, then
    // fails if columns are still not loaded. Recipes are set at the same time as columns, so the
    // columns flag also stands for them.
    public BNanoRecipes doGetRecipes(Context context) throws InterruptedException {
        int retry = 0;
        while (!getColumnsLoaded() && retry < 20) {
            // wait a bit in case columns are still loading
            Thread.sleep(500);
            retry++;
        }

        if (!getColumnsLoaded())
            throw new IllegalStateException("Attempted to access recipes before loading has finished");

        return recipes;
    }

    // Does not wait: a count of -1 means no discovery file has been parsed, and the call fails at
    // once.
    public BDiscoveredNanoObjects doGetDiscoveredObjects(Context context) {
        if (getDiscoveredObjectsCount() == -1)
            throw new IllegalStateException("Attempted to access columns before loading has finished");

        // we return a reference to the live object, not a copy
        synchronized (jobUpdateLock) {
            return discoveredNanoObjects;
        }
    }


    // Runs on the file-processing thread for each new discovery path. It reads the file from the
    // device, takes the first JSON object in the stream as root, and reads its format version.
    // Columns and recipes come only from the first parsed file, while discovered objects and their
    // count are replaced on every file.
    protected void doDiscoveryFileChanged(String previousFile, String newFile) throws Exception {
        String logMsg = LEX.getText("NanoDiscover.newDiscoveryFile", new Object[]{newFile});
        System.out.println(logMsg);

        byte[] jsonBytes = FileUtil.readNanoFile(target.getNe2DeviceExt(), newFile);
        InputStream is = new ByteArrayInputStream(jsonBytes);
        InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        JSONTokener tokener = new JSONTokener(reader);
        JSONObject root = null;
        // Non-object values before the root are skipped; parsing stops at the first JSON object,
        // so anything after it is ignored.
        while (tokener.more() && root == null) {
            Object o = tokener.nextValue();
            if (o instanceof JSONObject)
                root = (JSONObject)o;
        }

        if (root == null)
            throw new LocalizableRuntimeException(MODULE, "NanoDiscover.noJSONRoot");

        // A root without a "FormatVersion" entry makes getInt throw, which is stored as the job's
        // failure.
        int jsonFormatVersion = getFormatVersion(root);

        // Both are assigned under the lock before the flag is set, so readers that see the flag
        // find both lists in place.
        if (!getColumnsLoaded()) {
            synchronized (jobUpdateLock) {
                columns = parseColumns(root, jsonFormatVersion);
                recipes = parseRecipes(root, jsonFormatVersion);
            }
            setColumnsLoaded(true);
        }

        synchronized (jobUpdateLock) {
            // The count is set inside the same lock, so it always matches the object set that
            // doGetDiscoveredObjects returns.
            discoveredNanoObjects = parseDiscoveredObjects(root, jsonFormatVersion);
            setDiscoveredObjectsCount(discoveredNanoObjects.getDynamicPropertiesArray().length);
        }

        log().message(LEX.getText("NanoDiscover.finishedDiscoveryFile", new Object[]{newFile}));
    }

    // Logs the raw value and reports it to the job as a whole percent; e.g. 42.7 becomes 42.
    protected void doDiscoveryProgressChanged(double progressPercent) {
        System.out.println("Discover progress changed: " + progressPercent);
        progress((int) progressPercent);
    }

    // Takes the first discover extension among the target's children, or null when there is none.
    protected BNanoExtension getDiscoverExt(BNanoBaseComponent target) {
        BNanoDiscoverExtension[] extensions = target.getChildren(BNanoDiscoverExtension.class);
        return extensions.length > 0 ? extensions[0] : null;
    }

    // Reads the current value of the extension's file-path slot on the target; discoverFileProp
    // must be resolved first.
    protected String getDiscoverFilePath() {
        return ((BStatusString)target.get(discoverFileProp)).getValue();
    }

    // Same pattern as getDiscoverFilePath, for the progress slot.
    protected double getDiscoverProgress() {
        return ((BNanoStatusNumeric)target.get(discoverProgressProp)).getValue();
    }

    // JSON file format parsing, can be adjusted based on the NanoDiscover file version

    protected int getFormatVersion(JSONObject jsonRoot) {
        return jsonRoot.getInt("FormatVersion");
    }

    // Version 1 reads "DisplayedColumns" as a list of captions and makes a ColumnInfo per caption
    // with a slot name derived from the caption. A missing array is an error, and any other
    // version is rejected.
    protected ArrayList<ColumnInfo> parseColumns(JSONObject jsonRoot, int jsonFormatVersion) {
        ArrayList<ColumnInfo> columns = new ArrayList<>();

        switch (jsonFormatVersion) {
            case 1 -> {
                JSONArray displayCols = jsonRoot.optJSONArray("DisplayedColumns");
                if (displayCols == null)
                    throw new LocalizableRuntimeException(MODULE, "NanoDiscover.noColumns");

                for (int i = 0; i < displayCols.length(); i++) {
                    String colCaption = displayCols.getString(i);
                    String slotName = ScriptHelper.makeValidSlotNameForDiscoveredObject(colCaption, jsonFormatVersion);

                    columns.add(new ColumnInfo(colCaption, slotName, 4));
                }
            }
            default -> {
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion",
                        new Object[]{jsonFormatVersion});
            }
        }

        return columns;
    }

    // Version 1 builds one recipe per "Recipes" entry that has a "DiscoveredType"; entries without
    // it are logged with their index and skipped. A missing "Recipes" array yields an empty recipe
    // set, and any other version is rejected.
    protected BNanoRecipes parseRecipes(JSONObject jsonRoot, int jsonFormatVersion) {
        BNanoRecipes recipes = new BNanoRecipes(target);
        switch (jsonFormatVersion) {
            case 1 -> {
                JSONArray jsonRecipes = jsonRoot.optJSONArray("Recipes");
                if (jsonRecipes != null) {
                    for (int i = 0; i < jsonRecipes.length(); i++) {
                        JSONObject jsonRecipe = jsonRecipes.getJSONObject(i);
                        String discoveredType = jsonRecipe.optString("DiscoveredType", null);
                        if (discoveredType != null) {
                            BNanoRecipeActions actions = parseActions(jsonRecipe, jsonFormatVersion);
                            recipes.add(new BNanoRecipe(discoveredType, actions));
                        } else {
                            log().message(LEX.getText("NanoDiscover.noRecipeType",
                                    new Object[]{i, jsonRecipe.toString(2)}));
                        }
                    }
                }
            }
            default -> {
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion",
                        new Object[]{jsonFormatVersion});
            }
        }

        return recipes;
    }

    // Turns a recipe's "Actions" array into recipe actions. Each action needs a non-empty
    // "ActionName"; its other keys become named values. Scalars are converted after script
    // references are fixed, an array is allowed only under "IdentifyingValues", and a nested
    // object is an error. Any failure throws, so the whole file fails.
    protected BNanoRecipeActions parseActions(JSONObject jsonRecipe, int jsonFormatVersion) {
        BNanoRecipeActions recipeActions = new BNanoRecipeActions();
        switch (jsonFormatVersion) {
            case 1 -> {
                JSONArray jsonActions = jsonRecipe.optJSONArray("Actions");
                if (jsonActions != null) {
                    for (int i = 0; i < jsonActions.length(); i++) {
                        JSONObject jsonAction = jsonActions.optJSONObject(i);
                        String actionName = jsonAction.optString("ActionName", null);
                        if (actionName == null || actionName.isEmpty()) {
                            // can't invoke an action with no name!
                            throw new LocalizableRuntimeException(MODULE, "missingActionName", new Object[]{i});
                        }
                        BNanoRecipeAction recipeAction = new BNanoRecipeAction(actionName);
                        for (Iterator keys = jsonAction.keys(); keys.hasNext(); ) {
                            Object jsonKey = keys.next();
                            if (!(jsonKey instanceof String))
                                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidPropertyName",
                                        new Object[]{((jsonKey == null) ? "null" : jsonKey.getClass().getSimpleName()), jsonAction});

                            String jsonPropName = (String)jsonKey;
                            // The name is already used to build the action, so it is not added
                            // again as a value.
                            if (jsonPropName.equals("ActionName"))
                                continue;

                            Object jsonPropValue = jsonAction.opt(jsonPropName);
                            // Scalar path: a value that cannot become a Niagara value is an error,
                            // not a skipped entry.
                            if (!(jsonPropValue instanceof JSONObject) && !(jsonPropValue instanceof JSONArray)) {
                                jsonPropValue = ScriptHelper.fixScriptReferences(jsonPropValue, jsonFormatVersion);
                                BValue niagaraValue = ScriptHelper.niagaraValueFromObject(jsonPropValue);
                                if (niagaraValue != null)
                                    recipeAction.add(jsonPropName, niagaraValue);
                                else throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidPropertyValue",
                                        new Object[]{jsonPropValue.getClass().getSimpleName(), jsonAction});
                            }
                            else if (jsonPropValue instanceof JSONArray) {
                                // Each identifying value needs both "Name" and "Value"; a missing
                                // one throws with its index and the action name.
                                if (jsonPropName.equals("IdentifyingValues")) {
                                    JSONArray jsonIdentifyingValues = (JSONArray) jsonPropValue;
                                    BIdentifyingValues identifyingValues = new BIdentifyingValues();
                                    for (int identityCount = 0; identityCount < jsonIdentifyingValues.length(); identityCount++) {
                                        JSONObject jsonIdentifyingValue = jsonIdentifyingValues.getJSONObject(identityCount);
                                        String identifyingName = jsonIdentifyingValue.optString("Name", null);
                                        Object identifyingValue = jsonIdentifyingValue.opt("Value");
                                        if (identifyingName == null || identifyingValue == null) {
                                            throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidIdentifyingValue",
                                                    new Object[]{identityCount, actionName});
                                        }

                                        // A script in the name is rewritten through
                                        // fixScriptReferences; a plain name is kept as it is.
                                        if (ScriptHelper.isScript(identifyingName))
                                            identifyingName = (String) ScriptHelper.fixScriptReferences(identifyingName, jsonFormatVersion);

                                        // Exactly one of the script and the value is used: a
                                        // script value gives a comparison script with a null
                                        // value, and a plain value gives an empty script plus the
                                        // converted value.
                                        String comparisonScript = ScriptHelper.isScript(identifyingValue) ?
                                                (String) ScriptHelper.fixScriptReferences(identifyingValue, jsonFormatVersion) : "";

                                        BValue comparisonValue = comparisonScript.isEmpty() ?
                                                ScriptHelper.niagaraValueFromObject(identifyingValue) : null;

                                        BIdentifyingValue identifyingResult =
                                                new BIdentifyingValue(identifyingName, comparisonScript, comparisonValue);
                                        identifyingValues.add(identifyingResult);
                                    }

                                    recipeAction.add(jsonPropName, identifyingValues);
                                }
                                else {
                                    // Arrays under any key other than "IdentifyingValues" are
                                    // rejected with the key and the whole action.
                                    throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidPropertyValueArray",
                                            new Object[]{jsonKey, jsonAction});
                                }
                            }
                            else {
                                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidPropertyValue",
                                        new Object[]{jsonPropValue.getClass().getSimpleName(), jsonAction});
                            }
                        }
                        recipeActions.add(recipeAction);
                    }
                }
            }
            default -> {
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion",
                        new Object[]{jsonFormatVersion});
            }
        }

        return recipeActions;
    }

    // Copies each entry of one discovered JSON object into a slot named from its key. Unlike
    // action parsing, bad entries are logged and skipped instead of failing the file, so an object
    // may end up with fewer slots than its JSON has keys.
    protected BDiscoveredNanoObject parseDiscoveredObject(JSONObject jsonObject, int jsonFormatVersion) {
        BDiscoveredNanoObject discoveredNanoObject = new BDiscoveredNanoObject();
        switch (jsonFormatVersion) {
            case 1 -> {
                for (Iterator keys = jsonObject.keys(); keys.hasNext(); ) {
                    Object jsonKey = keys.next();
                    if (!(jsonKey instanceof String)) {
                        log().message(LEX.getText("NanoDiscover.invalidPropertyName",
                                new Object[]{((jsonKey == null) ? "null" : jsonKey.getClass().getSimpleName()), jsonObject}));

                        continue;
                    }

                    String propName = (String)jsonKey;
                    // Slot names come from the same helper as parseColumns, so a property lines up
                    // with the column made from the same caption.
                    Object value = jsonObject.get(propName);
                    BValue niagaraValue = ScriptHelper.niagaraValueFromObject(value);
                    if (niagaraValue != null) {
                        discoveredNanoObject.add(
                                ScriptHelper.makeValidSlotNameForDiscoveredObject(propName, jsonFormatVersion), niagaraValue);
                    } else {
                        log().message(LEX.getText("NanoDiscover.invalidPropertyValue",
                                new Object[]{value.getClass().getSimpleName(), jsonObject}));
                    }
                }
            }
            default -> {
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion",
                        new Object[]{jsonFormatVersion});
            }
        }
        return discoveredNanoObject;
    }

    // Version 1 parses each element of "Discovered" into an object; a missing array is logged and
    // gives an empty set, which makes the discovered count 0. Any other version is rejected.
    protected BDiscoveredNanoObjects parseDiscoveredObjects(JSONObject jsonRoot, int jsonFormatVersion) {
        BDiscoveredNanoObjects discoveredObjects = new BDiscoveredNanoObjects();
        switch (jsonFormatVersion) {
            case 1 -> {
                JSONArray discoveredJsonObjects = jsonRoot.optJSONArray("Discovered");
                if (discoveredJsonObjects == null) {
                    log().message(MODULE, "NanoDiscover.noObjects");
                    return discoveredObjects;
                }

                for (int i = 0; i < discoveredJsonObjects.length(); i++) {
                    // getJSONObject throws on a non-object element, so one bad element fails the
                    // whole file.
                    JSONObject discoveredJsonObject = discoveredJsonObjects.getJSONObject(i);
                    BDiscoveredNanoObject discoveredObject = parseDiscoveredObject(discoveredJsonObject, jsonFormatVersion);
                    if (discoveredObject != null)
                        discoveredObjects.add(discoveredObject);
                }
            }
            default -> {
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion",
                        new Object[]{jsonFormatVersion});
            }
        }
        return discoveredObjects;
    }

    //endregion Discover Job support

}
