package com.prirara.nE2Link;

import com.prirara.nE2Link.threading.BMultiThreadPoolWorker;
import com.prirara.nE2Link.threading.BSingleThreadWorker;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAsyncConfig defines some properties about execution of actions and behavior in general.
 * more options can be added over time: for now:
 * * async actions and subscriptions
 */
@NiagaraType
@NiagaraProperties({
        // Each default builds a new worker instance; the numeric arguments are passed as given to
        // the worker constructors.
        @NiagaraProperty(name = "mainPoolWorker", type = "BMultiThreadPoolWorker", defaultValue = "new BMultiThreadPoolWorker(1, 2000, false)"),
        @NiagaraProperty(name = "subscriptionWorker", type = "BSingleThreadWorker", defaultValue = "new BSingleThreadWorker(2000, false)"),

})
public class BAsyncConfig
        extends BConfig
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.prirara.nE2Link.BAsyncConfig(2004453860)1.0$ @*/

  //region Property "mainPoolWorker"

  /**
   * Slot for the {@code mainPoolWorker} property.
   * @see #getMainPoolWorker
   * @see #setMainPoolWorker
   */
  public static final Property mainPoolWorker = newProperty(0, new BMultiThreadPoolWorker(1, 2000, false),null);

  /**
   * Get the {@code mainPoolWorker} property.
   * @see #mainPoolWorker
   */
  public BMultiThreadPoolWorker getMainPoolWorker() { return (BMultiThreadPoolWorker)get(mainPoolWorker); }

  /**
   * Set the {@code mainPoolWorker} property.
   * @see #mainPoolWorker
   */
  public void setMainPoolWorker(BMultiThreadPoolWorker v) { set(mainPoolWorker,v,null); }

  //endregion Property "mainPoolWorker"

  //region Property "subscriptionWorker"

  /**
   * Slot for the {@code subscriptionWorker} property.
   * @see #getSubscriptionWorker
   * @see #setSubscriptionWorker
   */
  public static final Property subscriptionWorker = newProperty(0, new BSingleThreadWorker(2000, false),null);

  /**
   * Get the {@code subscriptionWorker} property.
   * @see #subscriptionWorker
   */
  public BSingleThreadWorker getSubscriptionWorker() { return (BSingleThreadWorker)get(subscriptionWorker); }

  /**
   * Set the {@code subscriptionWorker} property.
   * @see #subscriptionWorker
   */
  public void setSubscriptionWorker(BSingleThreadWorker v) { set(subscriptionWorker,v,null); }

  //endregion Property "subscriptionWorker"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // Only the property set is added here; any change in execution behaviour comes from code that
  // reads these workers.
  public static final Type TYPE = Sys.loadType(BAsyncConfig.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
