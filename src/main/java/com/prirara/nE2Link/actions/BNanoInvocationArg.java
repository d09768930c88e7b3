package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Event argument for an action invocation. The source component is stored as an ord and the action
 * as a property name, so both are looked up again on use. The parameter is stored alongside a flag
 * because the property cannot hold null.
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "actionSourceComponentOrd", type = "BOrd", defaultValue = "BOrd.NULL"),
        @NiagaraProperty(name = "actionPropertyName", type = "String", defaultValue = ""),
        @NiagaraProperty(name = "actionName", type = "String", defaultValue = ""),
        @NiagaraProperty(name = "hasActionParameter", type = "boolean", defaultValue = "false"),
        @NiagaraProperty(name = "actionParameterRaw", type = "BValue", defaultValue = "BString.make(\"void\")")})
public class BNanoInvocationArg extends BNanoContextArg {



    /*-
     BNanoInvocationArg
     The Ord to lookup the action source component.
     */
    public static final Property actionSourceComponentOrd = newProperty(0, BOrd.NULL, null);

    /**
     * Get the {@code actionSourceComponentOrd} property.
     * The Ord to lookup the action source component.
     *
     * @see BNanoInvocationArg#actionSourceComponentOrd
     */
    public BOrd getActionSourceComponentOrd() {
        return (BOrd) get(actionSourceComponentOrd);
    }

    /**
     * Set the {@code actionSourceComponentOrd} property.
     * The Ord to lookup the action source component.
     *
     * @see BNanoInvocationArg#actionSourceComponentOrd
     */
    public void setActionSourceComponentOrd(BOrd v) {
        set(actionSourceComponentOrd, v, null);
    }
    /*-
     BNanoInvocationArg
     The name of the property where the action is defined.
     */
    public static final Property actionPropertyName = newProperty(0, "", null);

    /**
     * Get the {@code actionPropertyName} property.
     * The name of the property where the action is defined.
     *
     * @see BNanoInvocationArg#actionPropertyName
     */
    public String getActionPropertyName() {
        return getString(actionPropertyName);
    }

    /**
     * Set the {@code actionPropertyName} property.
     * The name of the property where the action is defined.
     *
     * @see BNanoInvocationArg#actionPropertyName
     */
    public void setActionPropertyName(String v) {
        setString(actionPropertyName, v, null);
    }
    /*-
     BNanoInvocationArg
     The name of the action.
     */
    public static final Property actionName = newProperty(0, "", null);

    /**
     * Get the {@code actionName} property.
     * The name of the action.
     *
     * @see BNanoInvocationArg#actionName
     */
    public String getActionName() {
        return getString(actionName);
    }

    /**
     * Set the {@code actionName} property.
     * The name of the action.
     *
     * @see BNanoInvocationArg#actionName
     */
    public void setActionName(String v) {
        setString(actionName, v, null);
    }
    /*-
     BNanoInvocationArg
     Whether the action has a parameter or not.
     */
    public static final Property hasActionParameter = newProperty(0, false, null);

    /**
     * Get the {@code hasActionParameter} property.
     * Whether the action has a parameter or not.
     *
     * @see BNanoInvocationArg#hasActionParameter
     */
    public boolean getHasActionParameter() {
        return getBoolean(hasActionParameter);
    }

    /**
     * Set the {@code hasActionParameter} property.
     * Whether the action has a parameter or not.
     *
     * @see BNanoInvocationArg#hasActionParameter
     */
    public void setHasActionParameter(boolean v) {
        setBoolean(hasActionParameter, v, null);
    }
    /*-
     BNanoInvocationArg
     The action parameter, if any. The action parameter should already be converted to its expected parameter type.
     */
    public static final Property actionParameterRaw = newProperty(0, BString.make("void"), null);

    /**
     * Get the {@code actionParameterRaw} property.
     * The action parameter, if any. The action parameter should already be converted to its expected parameter type.
     *
     * @see BNanoInvocationArg#actionParameterRaw
     */
    public BValue getActionParameterRaw() {
        return (BValue) get(actionParameterRaw);
    }

    /**
     * Set the {@code actionParameterRaw} property.
     * The action parameter, if any. The action parameter should already be converted to its expected parameter type.
     *
     * @see BNanoInvocationArg#actionParameterRaw
     */
    public void setActionParameterRaw(BValue v) {
        set(actionParameterRaw, v, null);
    }

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoInvocationArg.class);

    //endregion Type

    public BNanoInvocationArg() {
    }

    // actionSourceComponent and actionProperty must not be null, since both are dereferenced
    // straight away.
    public BNanoInvocationArg(BNanoBaseComponent actionSourceComponent, Property actionProperty, BValue actionParameter, Context callContext) {
        this.setActionSourceComponentOrd(actionSourceComponent.getHandleOrd());
        this.setActionPropertyName(actionProperty.getName());
        // The action name is the origin name derived from the property, which can differ from the
        // property name stored above.
        this.setActionName(BNanoBaseComponent.getOriginNameFromProperty(actionProperty));
        // A null parameter is recorded only as hasActionParameter = false. The raw value then
        // keeps its "void" string default.
        this.setHasActionParameter(actionParameter != null);
        if (this.getHasActionParameter()) {
            this.setActionParameterRaw(actionParameter);
        }
        if (callContext != null) {
            this.setCallContext(callContext.getFacets());
        }
    }

    // Same as the four-argument form, with no call context.
    public BNanoInvocationArg(BNanoBaseComponent actionSourceComponent, Property actionProperty, BValue actionParameter) {
        this(actionSourceComponent, actionProperty, actionParameter, null);
    }

    // Resolves the ord on every call with no caching, so each call does a station lookup.
    public BNanoBaseComponent getActionSourceComponent() {
        return (BNanoBaseComponent) this.getActionSourceComponentOrd().get(Sys.getStation());
    }

    // Returns the slot of that name on the resolved component. A missing component makes this
    // throw rather than return null.
    public Property getActionProperty() {
        return this.getActionSourceComponent().getProperty(this.getActionPropertyName());
    }

    // Hides the "void" placeholder: when no parameter was given, the result is null instead.
    public BValue getActionParameter() {
        return this.getHasActionParameter() ? this.getActionParameterRaw() : null;
    }
}
