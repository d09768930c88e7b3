package com.prirara.ifnetclient.Internal;

/**
 * A gate that waiters block on until it is set; it stays open once set.
 */
public final class ManualResetEvent {
    private boolean signaled;

    public ManualResetEvent(boolean initialState) {
        signaled = initialState;
    }

    /**
     * Blocks until the event is set.
     */
    public synchronized void waitOne() throws InterruptedException {
        // Re-checked in a loop so a spurious wakeup cannot release a waiter before set has run.
        while (!signaled) {
            wait();
        }
    }

    /**
     * Opens the gate and wakes every waiter.
     */
    public synchronized void set() {
        signaled = true;
        notifyAll();
    }
}
