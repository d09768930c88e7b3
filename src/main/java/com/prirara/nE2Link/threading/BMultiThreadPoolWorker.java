/*
 * A Niagara component that runs queued Runnables on two background workers. The first is a thread
 * pool whose queue size, coalescing mode and thread count come from component properties. The
 * second is a separate single-thread worker whose queue has a fixed limit of 500, used for
 * critical tasks. started() builds both workers, stopped() stops and drops both, and changed()
 * rebuilds or retunes the pool while the component runs. postAsync picks a queue by the critical
 * flag, and post queues an action invocation as a critical task.
 */
package com.prirara.nE2Link.threading;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BThreadPoolWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Queue;
import javax.baja.util.ThreadPoolWorker;
import javax.baja.util.Worker;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "maxQueueSize", type = "int", defaultValue = "100"),
        @NiagaraProperty(name = "isCoalescing", type = "boolean", defaultValue = "false")
})
public class BMultiThreadPoolWorker extends BThreadPoolWorker {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    public static final Property maxQueueSize = newProperty(0, 100, null);

    /**
     * Get the <code>maxQueueSize</code> property.
     * @see #maxQueueSize
     */
    public int getMaxQueueSize() { return getInt(maxQueueSize); }

    /**
     * Set the <code>maxQueueSize</code> property.
     * @see #maxQueueSize
     */
    public void setMaxQueueSize(int v) { setInt(maxQueueSize, v, null); }


    public static final Property isCoalescing = newProperty(0, false, null);

    /**
     * Get the <code>isCoalescing</code> property.
     * @see #isCoalescing
     */
    public boolean getIsCoalescing() { return getBoolean(isCoalescing); }

    /**
     * Set the <code>isCoalescing</code> property.
     * @see #isCoalescing
     */
    public void setIsCoalescing(boolean v) { setBoolean(isCoalescing, v, null); }

    @Override
    public Type getType() { return TYPE; }

    /** Static type instance to identity type and for reflection */
    public static final Type TYPE = Sys.loadType(BMultiThreadPoolWorker.class);
    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    protected static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

    // Pool worker for ordinary tasks; it is replaced whenever the queue settings change and is
    // null before start or after stop.
    private ThreadPoolWorker _worker;
    // Single-thread worker for critical tasks, with its own queue that does not depend on the
    // pool's queue settings.
    private Worker _criticalTaskWorker;

    protected final Object instanceLock = new Object();

    public BMultiThreadPoolWorker() {}

    // The component is not running yet, so changed() returns early for each setter and no worker
    // is built here; started() later builds the workers from these values.
    public BMultiThreadPoolWorker(final int maxThreads, final int maxQueueSize, final boolean isCoalescing) {
        this();
        setIsCoalescing(isCoalescing);
        setMaxQueueSize(maxQueueSize);
        setMaxThreads(maxThreads);
    }

    // Builds and starts a pool on demand when none exists, for example before started() or after
    // stopped().
    public Worker getWorker() {
        return _worker != null ? _worker : createWorkerWithQueue();
    }

    public Worker getCriticalTaskWorker() {
        // When no critical worker exists, builds one with a queue limit of 500, the same value
        // started() uses.
        return _criticalTaskWorker != null ? _criticalTaskWorker : createCriticalTaskWorker(500);
    }

    public void postAsync(final Runnable r, boolean isCriticalTask) {
        final Queue queue = isCriticalTask ? (Queue) getCriticalTaskWorker().getTodo() : (Queue) getWorker().getTodo();
        if (queue == null) throw new NotRunningException();
        queue.enqueue(r);
    }

    public void postAsync(final Runnable r) {
        postAsync(r, false);
    }

    // Wraps the action in an Invocation and always queues it as a critical task, so it runs later
    // on the critical worker thread; the method returns null rather than a future.
    public IFuture post(Action action, BValue argument, Context cx) {
        postAsync(new Invocation(this, action, argument, cx), true);
        return null;
    }


    @Override
    public void started() throws Exception {
        createWorkerWithQueue();
        createCriticalTaskWorker(500);
        LOGGER.finest("Worker for async operations started: " + this.toString(null));
    }

    @Override
    public void stopped() throws Exception {
        // Both workers are stopped here; started() builds fresh ones on the next start.
        eraseWorker();
        if (_criticalTaskWorker != null) {
            _criticalTaskWorker.stop();
            _criticalTaskWorker = null;
        }
    }

    @Override
    public void changed(Property prop, Context cx) {
        if (!isRunning()) return;
        // A new queue size or coalescing mode needs a new queue, so the whole pool is rebuilt and
        // its pending tasks are cleared; the critical worker is left untouched.
        if (prop.equals(maxQueueSize) || prop.equals(isCoalescing)) createWorkerWithQueue();
        // The thread limit is applied to the existing pool in place, so its queued tasks are kept.
        if (prop.equals(maxThreads)) {
            final Worker worker = getWorker();
            if (worker instanceof ThreadPoolWorker)
                ((ThreadPoolWorker) worker).setMaxThreads(getMaxThreads());
        }
    }

    @Override
    public String toString(Context context) {
        // Example while unmounted, with default properties and four threads:
        // "[BMultiThreadPoolWorker]: maxThreads=4; queueSize=100; non-coalescing".
        return '[' + (isMounted()
                ? getNavOrd().relativizeToHost().toString()
                : this.getClass().getSimpleName()) + "]: " +
                "maxThreads=" + getMaxThreads() + "; queueSize=" + getMaxQueueSize() +
                "; " + (!getIsCoalescing() ? "non-" : "") + "coalescing";
    }

    public void doUpdateQueueStatus() {
        int currentQueueSize = 0;
        if (this._worker != null) {
            Queue queue = (Queue) this._worker.getTodo();
            if (queue != null) currentQueueSize = queue.size();
        }
    }

    protected Worker createCriticalTaskWorker(int maxQueueSize) {
        final Queue queue = new Queue(maxQueueSize);
        _criticalTaskWorker = new Worker(queue);
        _criticalTaskWorker.start(this.getName() + ".criticalTaskWorker");
        return _criticalTaskWorker;
    }

    protected Worker createWorkerWithQueue() {
        // The previous pool is stopped and its queue cleared first, so at most one pool is held
        // per component.
        eraseWorker();
        Queue queue;
        // Coalescing selects a CoalesceQueue. For example, maxQueueSize 100 with coalescing off
        // gives a plain Queue(100).
        if (getIsCoalescing()) queue = new CoalesceQueue(getMaxQueueSize());
        else queue = new Queue(getMaxQueueSize());
        _worker = new ThreadPoolWorker(queue);
        _worker.setMaxThreads(getMaxThreads());
        LOGGER.finer("Created new worker for async operations: " + this.toString(null));
        _worker.start(getWorkerThreadName());
        return _worker;
    }

    protected void eraseWorker() {
        Queue queue = null;
        if (this._worker != null) {
            queue = (Queue) _worker.getTodo();
            _worker.stop();
        }
        if (queue != null) {
            queue.clear();
        }
        _worker = null;
    }


}
