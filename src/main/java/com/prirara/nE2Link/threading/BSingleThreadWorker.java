/*
 * A Niagara component that runs posted Runnables one at a time on a single Worker thread. The
 * queue capacity and coalescing mode of that worker come from the component's properties.
 * started() builds the worker, changed() rebuilds it when queueSize or isCoalescing changes while
 * running, and getWorker() builds one on demand when none exists. Each rebuild stops the old
 * worker and clears its pending tasks before the new queue takes over.
 */
package com.prirara.nE2Link.threading;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.Queue;
import javax.baja.util.Worker;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "queueSize", type = "int", defaultValue = "100"),
        @NiagaraProperty(name = "isCoalescing", type = "boolean", defaultValue = "false")
})
public class BSingleThreadWorker extends BWorker  {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    public static final Property queueSize = newProperty(0, 100, null);

    /**
     * Get the <code>queueSize</code> property.
     * @see #queueSize
     */
    public int getQueueSize() { return getInt(queueSize); }

    /**
     * Set the <code>queueSize</code> property.
     * @see #queueSize
     */
    public void setQueueSize(int v) { setInt(queueSize, v, null); }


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
    public static final Type TYPE = Sys.loadType(BSingleThreadWorker.class);
    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    private Worker _worker;
    protected static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

    public BSingleThreadWorker() {}

    // The setters run while the component is not running, so they trigger no rebuild; the worker
    // is created from these values later.
    public BSingleThreadWorker(final int queueSize, final boolean isCoalescing) {
        this();
        setIsCoalescing(isCoalescing);
        setQueueSize(queueSize);
    }

    // Lazily builds and starts a worker if none exists yet.
    public Worker getWorker() {
        return _worker != null ? _worker : createWorkerWithQueue();
    }

    public void postAsync(final Runnable r) {
        final Queue queue = (Queue) getWorker().getTodo();
        if (queue == null) throw new NotRunningException();
        queue.enqueue(r);
    }

    // Any earlier worker is stopped and its queue cleared by createWorkerWithQueue before the new
    // one starts.
    public void started() throws Exception {
        createWorkerWithQueue();
        LOGGER.finest("Worker for async operations started: " + this.toString(null));
    }

    public void changed(Property prop, Context cx) {
        /*
            The queue is not rebuilt while the component is not running.
         */
        if (!isRunning()) return;
        // Changing either property replaces the whole worker, so tasks still queued are discarded
        // rather than moved to the new queue.
        if (prop.equals(queueSize) || prop.equals(isCoalescing)) createWorkerWithQueue();
    }

    // Example while unmounted with default properties: "[BSingleThreadWorker]:queueSize=100,
    // non-coalescing".
    public String toString(Context context) {
        return '[' + (isMounted() ?
                getNavOrd().relativizeToHost().toString() : this.getClass().getSimpleName()) + "]:" +
                "queueSize=" + getQueueSize() + ", " +
                (!getIsCoalescing() ? "non-" : "") + "coalescing";
    }

    protected Worker createWorkerWithQueue() {
        eraseWorker();
        Queue queue;
        // With coalescing on, a CoalesceQueue is used; the defaults give a plain Queue(100).
        if (getIsCoalescing()) queue = new CoalesceQueue(getQueueSize());
        else queue = new Queue(getQueueSize());
        _worker = new Worker(queue);
        LOGGER.finest("Created new worker for async operations: " + this.toString());
        _worker.start(getWorkerThreadName());
        return _worker;
    }

    // Reads the queue before stopping so it can clear pending tasks afterwards, then drops the
    // reference so getWorker() builds a fresh worker.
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
