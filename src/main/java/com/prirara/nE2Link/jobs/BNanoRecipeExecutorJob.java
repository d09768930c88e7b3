/*
 * Runs a list of recipes against discovered device objects. For each object, the first recipe
 * whose type matches is chosen, and its actions are dispatched by name to this job's own Niagara
 * actions, which post add or write requests to the remote device. Before each call, the action is
 * copied and its script values are resolved from the discovered object or from earlier results,
 * which are kept in resultsMap under each action's Out name. The skipFollowingActions flag, reset
 * for each recipe, lets one action cancel the rest of its recipe. Objects that no recipe matched
 * are reported in a single error notification, and the run then throws.
 */
package com.prirara.nE2Link.jobs;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.notifications.BMessageNotification;
import com.prirara.nE2Link.notifications.BMessageTypeEnum;
import com.prirara.nE2Link.parser.binary.AddRequest;
import com.prirara.nE2Link.parser.binary.AddResponse;
import com.prirara.nE2Link.parser.binary.ObjectData;
import com.prirara.nE2Link.parser.binary.ResponseCode;
import com.prirara.nE2Link.parser.binary.WriteRequest;
import com.prirara.nE2Link.parser.binary.WriteResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.baja.job.BSimpleJob;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraActions(
  {
    // A recipe action's ActionName must equal one of these action names, because run looks actions
    // up on this job by name. The parameter is the resolved copy of the recipe action, and a
    // non-null return value is stored in resultsMap under the action's Out name.
    @NiagaraAction
    (
      name = "AddComponent",
      parameterType = "BNanoRecipeAction",
      defaultValue = "new BNanoRecipeAction(\"\")",
      returnType = "BNanoBaseComponent",
      flags = 4
    ),
    @NiagaraAction
    (
      name = "SetSlotValue",
      parameterType = "BNanoRecipeAction",
      defaultValue = "new BNanoRecipeAction(\"\")",
      returnType = "BValue",
      flags = 4
    )
  }
)
public class BNanoRecipeExecutorJob
  extends BSimpleJob
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//region Action "AddComponent"

  /**
   * Slot for the {@code AddComponent} action.
   * @see #doAddComponent
   */
  public static final Action AddComponent = newAction(4, new BNanoRecipeAction(""), null);

  /**
   * Invoke the {@code AddComponent} action.
   * @see #AddComponent
   */
  public BNanoBaseComponent AddComponent(BNanoRecipeAction parameter) { return (BNanoBaseComponent)invoke(AddComponent, parameter, null); }

//endregion Action "AddComponent"

//region Action "SetSlotValue"

  /**
   * Slot for the {@code SetSlotValue} action.
   * @see #doSetSlotValue
   */
  public static final Action SetSlotValue = newAction(4, new BNanoRecipeAction(""), null);

  /**
   * Invoke the {@code SetSlotValue} action.
   * @see #SetSlotValue
   */
  public BValue SetSlotValue(BNanoRecipeAction parameter) { return invoke(SetSlotValue, parameter, null); }

//endregion Action "SetSlotValue"

//region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipeExecutorJob.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  protected static Lexicon LEX = Lexicon.make(BNanoDiscoverJob.class);
  // Module name passed to every LocalizableRuntimeException below. Both it and LEX come from the
  // lexicon of BNanoDiscoverJob's module.
  protected static String MODULE = LEX.module.getModuleName();

  // Resolved in run relative to this job, so target is null until run starts; both do methods
  // depend on it.
  private BOrd targetOrd;
  private BNanoBaseComponent target;
  private BNanoRecipes recipes;
  private BDiscoveredNanoObjects discoveredObjects;
  // Outputs of earlier actions, keyed by their Out name. The map is never cleared during a run, so
  // entries carry over to later discovered objects unless a later action writes the same Out name.
  private HashMap<String, BValue> resultsMap = new HashMap<>();
  // Set by doAddComponent when the component already exists, and read by run to pass over the
  // remaining actions of the current recipe.
  private boolean skipFollowingActions;

  // Leaves recipes, targetOrd and discoveredObjects null, so run needs one of the other
  // constructors.
  public BNanoRecipeExecutorJob()
  {
  }

  public BNanoRecipeExecutorJob(BNanoRecipeExecutorJobParam params)
  {
    this(params.getDiscoveredObjects(), params.getRecipes());
  }

  public BNanoRecipeExecutorJob(BDiscoveredNanoObjects discoveredObjects, BNanoRecipes recipes)
  {
    this.recipes = recipes;
    // The target ord comes from the recipe list, so every recipe in one job adds to and writes on
    // the same target component.
    this.targetOrd = recipes.getTargetOrd();
    this.discoveredObjects = discoveredObjects;
  }

  @Override
  public void run(Context context) throws Exception
  {
    target = (BNanoBaseComponent)targetOrd.resolve(this, context).get();

    int discoveredObjectCount = discoveredObjects.length();
    int recipesCount = recipes.length();
    // Upper bound for progress. For example, if recipes.getRecipeActionCount() returns 3 and there
    // are 4 objects, progress runs out of 12 steps.
    int totalActions = recipes.getRecipeActionCount() * discoveredObjectCount;
    // Starts at -1 because it is incremented before each progress update, so the first action
    // reports step 0.
    int executedActions = -1;
    List<String> failedObjects = new ArrayList<>();

    for (int discoveredObjectIndex = 0; discoveredObjectIndex < discoveredObjectCount; discoveredObjectIndex++)
    {
      BDiscoveredNanoObject discoveredObject = discoveredObjects.getItem(discoveredObjectIndex);
      boolean noRecipeExecuted = true;
// Recipes are tested in list order, and the break after the action loop stops at the first one
// that matches.
recipeItterator: for (int recipesIndex = 0; recipesIndex < recipesCount; recipesIndex++)
      {
        BNanoRecipe recipe = recipes.getItem(recipesIndex);
        // isValidFor compares the object's TYPE value with the recipe's discoveredType string.
        if (!recipe.isValidFor(discoveredObject))
        {
          continue recipeItterator;
        }
        noRecipeExecuted = false;
        BNanoRecipeActions recipeActions = recipe.getRecipeActions();
        // Reset per recipe, so a skip triggered while handling one object does not carry over to
        // the next.
        skipFollowingActions = false;
actionItterator: for (int actionsIndex = 0; actionsIndex < recipeActions.length(); actionsIndex++)
        {
          // progress starts with 0
          executedActions++;
          // Progress counts skipped actions too, so the bar still advances when an existing
          // component cancels the rest of a recipe.
          updateProgress(executedActions, 0, totalActions);

          if (skipFollowingActions)
          {
            // Skipped actions are neither invoked nor given a result entry.
            continue actionItterator;
          }
          BNanoRecipeAction actionInfo = recipeActions.getItem(actionsIndex);
          String actionName = actionInfo.getActionName();
          // Returns null for any name that is not an action slot of this job, for example a
          // misspelled ActionName.
          Action niagaraAction = this.getAction(actionName);
          if (niagaraAction == null)
          {
            // A missing action aborts the whole run, including every remaining discovered object.
            throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.missingAction", new Object[]{actionName});
          }

          // the discover object is added because it is used as a reference in the actionInfo.
          if (actionInfo.getProperty("discovered") == null)
          {
            // The discovered slot is written onto the recipe's own action, so the recipe keeps the
            // copy from the last object it handled; add is used the first time and set on later
            // objects.
            actionInfo.add("discovered", discoveredObject.newCopy());
          }
          else
          {
            // A fresh copy on each pass means scripts and doAddComponent see the current object,
            // not the one from an earlier iteration.
            actionInfo.set("discovered", discoveredObject.newCopy());
          }

          // execute the scripts if there is any
          actionInfo = executeScripts(actionInfo, discoveredObject);

          BValue result = null;
          try
          {
            // Invokes doAddComponent or doSetSlotValue with the resolved copy, not with the
            // recipe's own action.
            result = this.invoke(niagaraAction, actionInfo, context);
          }
          catch (Exception e)
          {
            // don't continue to process this actions
            skipFollowingActions = true;
            // Any failure inside an action ends the run with the action name in the message and
            // the original exception as its cause.
            throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.executingActionFailureChecked", new Object[]{actionName}, e);
          }
          log().message(LEX.getText("NanoRecipeExecutor.executingActionSucceeded", new Object[]{actionName}));

          // get the 'Out' string, a simple 'String' Property just like any other property of the current Action
          String resultName = null;
          try
          {
            // getProperty returns null when there is no Out slot, and getString then throws; the
            // catch below treats both cases as no output name.
            resultName = actionInfo.getString(actionInfo.getProperty("Out"));
          }
          catch (NullPointerException | NoSuchSlotException e)
          {
            // the 'Out' Property may not exist.
          }

          // add the result from the invoked Action to a result list, if a name was given for it using 'Out'
          if ((resultName != null) && (result != null))
          {
            // A null result, such as from doSetSlotValue or a skipped add, stores nothing and
            // leaves any older entry with this name in place.
            resultsMap.put(resultName, result);
          }
        }
        // Only the first matching recipe is executed for a discovered object.
        break;
      }
      // Only objects that no recipe recognized are counted as failed; objects whose add was
      // skipped as already existing are not.
      if (noRecipeExecuted)
      {
        // Lists objects by their NAME value in the notification.
        failedObjects.add(discoveredObject.get("NAME").toString());
      }
    }

    if (failedObjects.size() > 0)
    {
      // All unmatched objects are joined into one message, one per line, each prefixed with a
      // dash.
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, LEX.get("NanoRecipeExecutor.failedToAdd.title", "Failed to add object(s)"), LEX.getText("NanoRecipeExecutor.failedToAdd.message", new Object[]{"\n- " + String.join("\n- ", failedObjects)}));
      notification.raise(context);
      // Throwing after the notification has been raised makes run end with an exception once every
      // object has been processed.
      throw new RuntimeException();
    }

  }

  /**
   * This method executes ScriptHelpers against all dynamic property values of a copy of the supplied actionInfo.
   *
   * Which means the action name and property names of the actionInfo are not changed.
   *
   * The returned Copy has all scripts replaced by their results.
   *
   * @param actionInfo The original actionInfo, which is left unchanged
   * @param discoveredObject The discovered object the current recipe is executed for.
   *
   * @return The actionInfo that holds the same action and property names as the input object, but for each initial property
   * value that held a script, this action info holds the resolved value (BString, BInteger, etc).
   */
  private BNanoRecipeAction executeScripts(BNanoRecipeAction actionInfo, BDiscoveredNanoObject discoveredObject)
  {
    // Works on a copy so the recipe's stored action keeps its script text for the next discovered
    // object.
    BNanoRecipeAction newActionInfo = (BNanoRecipeAction)actionInfo.newCopy();

    // execute scripts
    for (Property actionProperty : newActionInfo.getDynamicPropertiesArray())
    {
      BValue value = newActionInfo.get(actionProperty);

      // Only values that ScriptHelper recognises as scripts are replaced; every other value is
      // copied over unchanged.
      if(ScriptHelper.isScript(value))
      {
        String scriptString = (value instanceof BString ? ((BString)value).getString() : value.toString());
        try
        {
          // A script splits into a component reference and a property reference, which are
          // resolved separately below.
          String componentRef = ScriptHelper.getComponentReference(scriptString);
          String propertyRef = ScriptHelper.getPropertyReference(scriptString);

          BValue propertyRefValue;
          switch(componentRef)
          {
            case "discovered":
              // The reference name "discovered" reads the named property of the current discovered
              // object.
              propertyRefValue = discoveredObject.get(propertyRef).newCopy();
              break;
            default:
              // Any other reference name looks up a stored result by its Out name; an unknown name
              // yields null, and the getType call below then fails into unresolvableReference.
              propertyRefValue = resultsMap.get(componentRef);
              // if the propertyRefValue is a BComplex and the action refers to an attribute/property of it.
              if(propertyRefValue instanceof BComplex && !propertyRef.isEmpty())
              {
                // With a non-empty property part, a complex result such as a created component is
                // replaced by one of its properties; a simple result or an empty property part
                // uses the result itself.
                propertyRefValue = ((BComplex)propertyRefValue).get(propertyRef);
              }
              break;
          }
          // When the resolved type fits the slot's current type, the slot is set in place;
          // otherwise it is removed and re-added under the same name holding the new value.
          if(propertyRefValue.getType().is(actionProperty.getType()))
          {
            newActionInfo.set(actionProperty, propertyRefValue.newCopy());
          }
          else
          {
            newActionInfo.remove(actionProperty);
            newActionInfo.add(actionProperty.getName(), propertyRefValue.newCopy());
          }
        }
        catch(Exception e)
        {
          // Every failure while resolving, including a missing property or a null reference, is
          // reported with the script text.
          throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.unresolvableReference", new Object[]{scriptString}, e);
        }
      }
    }

    return newActionInfo;
  }

  private void updateProgress(int current, int min, int max)
  {
    // Maps current onto 0 to 100 and uses min equal to max to avoid dividing by zero. For example,
    // current 5 with min 0 and max 12 gives 500 / 12 = 41.
    int calcProgress = (min == max ? 100 : (100 * (current - min)) / (max - min));
    calcProgress = Math.min(100, Math.max(0, calcProgress));
    // Progress only ever moves up, so a lower value computed later is ignored.
    if (calcProgress > this.getProgress())
    {
      this.progress(calcProgress);
    }
  }

  public BNanoBaseComponent doAddComponent(BNanoRecipeAction actionInfo, Context context)
  {
    // The discovered slot was added by run before the scripts were executed.
    BDiscoveredNanoObject discoveredObject = (BDiscoveredNanoObject)actionInfo.get("discovered");

    String logMessage = LEX.getText("NanoRecipeExecutor.executingAction",
      new Object[]
      {
        actionInfo.getActionName(),
        discoveredObject.getDebugString(),
        discoveredObject.getClass().getSimpleName(),
        target.getSlotPath()
      });
    String logMessageDetails = actionInfo.getDebugString();
    log().add(new JobLogItem(0, logMessage, logMessageDetails));

    // IdentifyingValues is optional; without it, no existence check is made and a component is
    // always requested.
    BIdentifyingValues identityCheck = (BIdentifyingValues)actionInfo.get("IdentifyingValues");
    BString componentType = (BString)actionInfo.get("ComponentType");
    // Checks only the target's BNanoBaseComponent children against the discovered object.
    boolean exists = (identityCheck != null && identityCheck.exists(target.getChildren(BNanoBaseComponent.class), discoveredObject));
    if (exists)
    {
      log().message(LEX.getText("NanoRecipeExecutor.alreadyExists", new Object[]{identityCheck.toString(context)}));
      // don't continue to run the remaining actions
      skipFollowingActions = true;
      // Returns null, so nothing is stored under the Out name, and the flag makes run pass over
      // the rest of this recipe.
      return null;
    }

    // The component is taken from the device's library by the ComponentType string, and an unknown
    // type fails the action.
    BNanoBaseComponent componentToCreate = target.getNe2DeviceExt().getLibraries().doGetComponentByTypeName(componentType);
    if (componentToCreate == null)
    {
      throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.noSuchLibraryComponent", new Object[]{componentType});
    }
    // Copying keeps the library's template component unchanged when it is configured below.
    componentToCreate = (BNanoBaseComponent)componentToCreate.newCopy();

    // ComponentName must hold a BString after script resolution; any other type counts as missing.
    String componentName = (actionInfo.get("ComponentName") instanceof BString ? ((BString)actionInfo.get("ComponentName")).getString() : null);
    if (componentName == null)
    {
      throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.invalidProperty", new Object[]{"ComponentName", actionInfo.getDebugString()});
    }

    componentToCreate.setNanoName(componentName);
    // The new component is parented under the target through the target's global index.
    componentToCreate.setParentGlobalIndex(target.getGlobalIndex());

    AddRequest addRequest = AddRequest.make(target.getNe2DeviceExt(), componentToCreate);
    RemoteDevice remoteDevice = target.getNe2DeviceExt().getRemoteDevice();
    // Posts the add request to the remote device synchronously; any response code other than OK
    // fails the action with the device's message.
    AddResponse response = addRequest.postRequest(remoteDevice);
    ResponseCode responseCode = response.getResponseCode();

    if (!responseCode.equals(ResponseCode.OK))
    {
      throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.executingActionFailure",
        new Object[]{responseCode, response.getLocalizedMessage()});
    }

    ObjectData objectData = response.getResponseData();
    // The Niagara component is built from the device's answer, not from componentToCreate, so it
    // carries the data the device returned.
    BNanoBaseComponent createdComponent = objectData.createNiagaraComponent(target.getNe2DeviceExt());
    log().message(LEX.getText("NanoRecipeExecutor.successfullyAddedComponent",
      new Object[]{SlotPath.unescape(createdComponent.getPropertyInParent().getName()), createdComponent.getOriginNameFromLibrary(), target.getSlotPath()}));
    // Returning the created component lets later actions reach it through their Out name.
    return createdComponent;
  }

  public BValue doSetSlotValue(BNanoRecipeAction actionInfo, Context context)
  {
    Integer componentId = null;
    try
    {
      // A missing slot or a non-integer value throws; the exception is swallowed and handled as a
      // null id below.
      componentId = ((BInteger)actionInfo.get("ComponentId")).getInt();
    }
    catch (Exception e)
    {
      // a missing or non-integer ComponentId is reported below
    }
    if (componentId == null)
    {
      throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.invalidProperty", new Object[]{"ComponentId", actionInfo.getDebugString()});
    }

    // Looks up the component to write by id in the device's component cache.
    BNanoBaseComponent targetComponent = target.getNe2DeviceExt().getComponentCache().get(componentId.intValue());

    // log the current action
    String logMessage = LEX.getText("NanoRecipeExecutor.executingAction",
      new Object[]
        {actionInfo.getActionName(),
          targetComponent.getNanoName(),
          targetComponent.getDefaultPropertyName(),
          targetComponent.getSlotPath()});
    String logMessageDetails = actionInfo.getDebugString();
    log().add(new JobLogItem(0, logMessage, logMessageDetails));

    String slotName = ((BString)actionInfo.get("SlotName")).getString();
    BValue newSlotValue = actionInfo.get("SlotValue");

    // try to convert the newSlotValue value to the type of the current slot value
    Property targetProp = targetComponent.getProperty(slotName);
    // The current value is copied so it can serve both as the conversion template and as the old
    // value in the change argument.
    BValue currentSlotValue = targetComponent.get(targetProp).newCopy();
    // Converts the script-resolved value to the slot's current type, for example a BString into
    // the target's numeric type.
    newSlotValue = convert(newSlotValue, currentSlotValue);

    // create a property change arg, but post a write request instead.
    BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(targetComponent, targetProp, currentSlotValue, newSlotValue);

    WriteRequest writeRequest = WriteRequest.make(target.getNe2DeviceExt(), changedArg);
    RemoteDevice remoteDevice = target.getNe2DeviceExt().getRemoteDevice();
    WriteResponse response = writeRequest.postRequest(remoteDevice);
    ResponseCode responseCode = response.getResponseCode();

    if (responseCode != ResponseCode.OK)
    {
      throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.executingActionFailure",
        new Object[]{responseCode, response.getLocalizedMessage()});
    }
    // The device's answer is applied, so the component holds the written value for later checks.
    response.getResponseData().updateNiagaraComponent(target.getNe2DeviceExt());

    // Returns null, so this action never adds an entry to resultsMap.
    return null;
  }

  // A status value target takes the converted value with status ok, or status null when from is
  // null. A simple target takes a simple value converted by convertSimples. Any other mismatch
  // throws a conversion error.
  protected static BValue convert(BValue from, BValue to)
  {
    // A value whose class fits the target's class is copied as it is, with no conversion.
    if ((from != null) && (to.getClass().isAssignableFrom(from.getClass())))
    {
      return from.newCopy();
    }
    // For a status value target, a plain or status source value is converted into the target's
    // inner value type. For example, a BDouble 21.5 written to a status numeric slot gives a copy
    // of that slot holding 21.5 with status ok.
    if (to instanceof BStatusValue)
    {
      BStatus newStatus = (from != null ? BStatus.ok : BStatus.nullStatus);
      BValue toValue = ((BStatusValue)to).getValueValue();
      BValue fromValue = (from instanceof BStatusValue ? ((BStatusValue)from).getValueValue() : from);
      if (fromValue instanceof BSimple && toValue instanceof BSimple)
      {
        toValue = convertSimples((BSimple)fromValue, (BSimple)toValue);
        BStatusValue newValue = (BStatusValue)to.newCopy();
        newValue.setStatus(newStatus);
        newValue.setValueValue(toValue);
        return newValue;
      }
    }
    // Handles plain simple-to-simple slots, such as a BString written into a BInteger slot.
    if (from instanceof BSimple && to instanceof BSimple)
    {
      return convertSimples((BSimple)from, (BSimple)to);
    }

    throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.conversionError", new Object[]{String.valueOf(from), (from != null ? from.getClass() : null), to.getClass()});
  }

  protected static BValue convertSimples(BSimple from, BSimple to)
  {
    // Simples are immutable, so a matching value is returned as it is without a copy.
    if ((from != null) && (to.getClass().isAssignableFrom(from.getClass())))
    {
      return from;
    }
    if (to instanceof BDouble)
    {
      if (from instanceof BInteger)
      {
        return BDouble.make(((BInteger)from).getDouble());
      }
      if (from instanceof BString)
      {
        return BDouble.make(((BString)from).getString());
      }
      if (from instanceof BBoolean)
      {
        // Booleans become 0.0 or 1.0; a BString must parse as a number, or BDouble.make throws.
        return BDouble.make(from.equals(BBoolean.FALSE) ? 0.0 : 1.0);
      }
    }
    if (to instanceof BInteger)
    {
      if (from instanceof BDouble)
      {
        return BInteger.make(((BDouble)from).getInt());
      }
      if (from instanceof BString)
      {
        return BInteger.make(((BString)from).getString());
      }
      if (from instanceof BBoolean)
      {
        // Booleans map false to 0 and true to 1; the BString path throws if the text does not
        // parse as an integer.
        return BInteger.make(from.equals(BBoolean.FALSE) ? 0 : 1);
      }
    }
    if (to instanceof BString)
    {
      if (from instanceof BDouble)
      {
        return BString.make(BDouble.encode(((BDouble)from).getDouble()));
      }
      if (from instanceof BInteger)
      {
        return BString.make(BInteger.encode(((BInteger)from).getInt()));
      }
      if (from instanceof BBoolean)
      {
        return BString.make(BBoolean.encode(((BBoolean)from).getBoolean()));
      }
    }
    if (to instanceof BBoolean)
    {
      if (from instanceof BDouble)
      {
        // Any value up to and including 0.0 is false and anything above is true, so -3 gives false
        // and 0.5 gives true.
        return ((BDouble)from).getDouble() <= 0.0 ? BBoolean.FALSE : BBoolean.TRUE;
      }
      if (from instanceof BInteger)
      {
        return ((BInteger)from).getInt() <= 0 ? BBoolean.FALSE : BBoolean.TRUE;
      }
      if (from instanceof BString)
      {
        return BBoolean.make(((BString)from).getString());
      }
    }
    if (to instanceof BEnum)
    {
      if (from instanceof BDouble)
      {
        // A number is used as the ordinal, with the target enum's range, so an ordinal of 2
        // becomes entry 2 of the target's range.
        return BDynamicEnum.make(((BDouble)from).getInt(), ((BEnum)to).getRange());
      }
      if (from instanceof BInteger)
      {
        return BDynamicEnum.make(((BInteger)from).getInt(), ((BEnum)to).getRange());
      }
      if (from instanceof BString)
      {
        // The string is parsed as an integer first, so "2" becomes ordinal 2 in the target's
        // range.
        return BDynamicEnum.make(BInteger.make(((BString)from).getString()).getInt(), ((BEnum)to).getRange());
      }
      if (from instanceof BBoolean)
      {
        // A boolean's ordinal, 0 for false and 1 for true, is used as the enum ordinal.
        return BDynamicEnum.make(((BBoolean)from).getOrdinal(), ((BEnum)to).getRange());
      }
    }

    // Any source and target pair not covered above ends in a conversion error that names both
    // classes.
    throw new LocalizableRuntimeException(MODULE, "NanoRecipeExecutor.conversionError", new Object[]{from.toString(), from.getClass(), to.getClass()});
  }
}
