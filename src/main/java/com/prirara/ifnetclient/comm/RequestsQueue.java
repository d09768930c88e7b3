package com.prirara.ifnetclient.comm;

import com.prirara.ifnetclient.Internal.Helper;
import com.prirara.ifnetclient.Internal.IRequestComplete;
import com.prirara.ifnetclient.Internal.Notation;
import com.prirara.ifnetclient.utils.IfnetClientLogger;
import com.prirara.serialization.SerializableForm;

import java.text.MessageFormat;
import java.util.logging.Level;

import javax.baja.util.Queue;

/**
 * Requests are appended by callers and run one at a time, in order, on a single background thread
 * started by the constructor.
 */
public class RequestsQueue {
    private Queue pending = new Queue();
    private RequestExecutionImplementation requestHandling;
    /**
     * Written by Kill and read by the loop thread without synchronization, so the loop may see the
     * change late.
     */
    private boolean terminated;

    /**
     * Parametrized constructor for the <c>RequestsQueue</c> class
     * @param implementation The request execution implementation to be used to process requests.
     */
    public RequestsQueue(RequestExecutionImplementation implementation) {
        requestHandling = implementation;
        //start communication thread
        Thread communicationLoop = new Thread() {
            public void run() {
                CommunicationLoop();
            }
        };
        communicationLoop.setName("communication");
        communicationLoop.start();
    }

    /**
     * Gets the number of pending requests in the queue.
     */
    public final int getCount() {
        return pending.size();
    }

    /**
     * Kills the current communication queue and terminates outstanding communications.
     */
    public final void Kill() {
        // Only stops new appends and ends the main loop; requests already queued are still run by
        // the drain loop.
        terminated = true;
    }

    /**
     * Appends a new request in the queue.
     * @param request The endpoint of the request.
     * @param callback The callback to be invoked once the request is completed.
     * @param parameters Parameters to the request.
     */
    public final boolean Append(Endpoint request, IRequestComplete callback, SerializableForm... parameters) throws Exception {
        if (terminated) {
            return false;
        }
        Request newRequest = new Request();
        newRequest.endpoint = request;
        newRequest.callback = callback;
        // With no parameters the request has a null body rather than an empty one.
        newRequest.body = null != parameters && parameters.length > 0 ? Notation.RequestData(request.marker, parameters) : null;
        pending.enqueue(newRequest);
        return true;
    }

    /**
     * Main loop that processes requests in queue.
     */
    private void CommunicationLoop() {
        while (!terminated && pending != null) {
            Request next;
            if (pending.size() == 0) {
                try {
                    // Polls every 25 ms while idle instead of blocking on the queue.
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    IfnetClientLogger.log(Level.SEVERE,MessageFormat.format("Thread.sleep caught an InterruptedException: {0}", e.getMessage()));
                }
                continue;
            }
            next = null;
            try {
                next = (Request) pending.dequeue();
                requestHandling.invoke(next);
            } catch (Exception e) {
                // If dequeue itself threw, next is still null and this line throws, ending the
                // loop thread.
                IfnetClientLogger.log(Level.SEVERE, MessageFormat.format(Helper.IsTimeout(e) ? "Timed out: {0}" : "Failed to execute {0}:  {1}", next.endpoint.toString(), e.getMessage()));
                try {
                    if (next.callback != null) {
                        // Any execution failure is reported to the waiting caller as status 400,
                        // whatever the real cause.
                        next.callback.invoke(Response.Failed(next.endpoint, 400));
                    }
                } catch (Exception ex) {
                    IfnetClientLogger.log(Level.SEVERE,MessageFormat.format("caught an exception: {0}", ex.getMessage()));
                }
            }
        }

        //drain the requests still queued after termination
        while (pending != null && !pending.isEmpty()) {
            try {
                Request next = (Request) pending.dequeue();
                requestHandling.invoke(next);
                if (next.callback != null)
                    next.callback.invoke(null);
            } catch (Exception e) {
                IfnetClientLogger.log(Level.SEVERE,MessageFormat.format("caught an exception: {0}", e.getMessage()));
            }
        }
    }
}
