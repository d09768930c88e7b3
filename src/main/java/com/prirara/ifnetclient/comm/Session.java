package com.prirara.ifnetclient.comm;

import com.prirara.ifnetclient.Internal.ManualResetEvent;
import com.prirara.ifnetclient.Internal.RequestComplete;
import com.prirara.ifnetclient.utils.Action2Param;
import com.prirara.ifnetclient.utils.IfnetClientLogger;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.logging.Level;

import javax.baja.util.BUuid;

/**
 * One session per connect attempt; it owns its own request queue and thread.
 */
public class Session {
    Endpoint endpoint;
    public Server target;
    private boolean IsConnected;
    private boolean IsDisposed = false;
    private BUuid ID = BUuid.DEFAULT;
    private RequestsQueue pending;

    /**
     * Parametrized constructor for the <c>Session</c> class
     * @param withDevice The device to create this session.
     */
    public Session(Server withDevice) {

        target = withDevice;
        Session thisSession = this;
        // A fresh HTTP implementation is created for each request, and bad responses are routed
        // back to the server.
        RequestExecutionImplementation HttpProcessing = new RequestExecutionImplementation() {
            @Override
            public RequestExecutionImplementation invoke(Request next) {
                HttpImplementation http = new HttpImplementation();
                http.OnBadResponse.addListener("ProcessConnectionError", (Action2Param) withDevice::ProcessConnectionError);
                return (RequestExecutionImplementation) http.Execute(thisSession, next);
            }
        };

        pending = new RequestsQueue(HttpProcessing);
    }

    /**
     * Gets a value that indicates whether a connection with the device can be established.
     */
    public final boolean isConnected() {
        return IsConnected;
    }

    private void setConnected(boolean value) {
        IsConnected = value;
    }

    /**
     * Gets a value that indicates whether the current session is disposed and ready to be removed.
     */
    public final boolean isDisposed() {
        return IsDisposed;
    }

    private void setDisposed(boolean value) {
        IsDisposed = value;
    }

    /**
     * Gets the ID for this session.
     */
    public final BUuid getID() {
        return ID;
    }

    private void setID(BUuid value) {
        ID = value;
    }

    /**
     * Gets the count of pending requests.
     */
    public final int getPendingRequests() {
        return pending.getCount();
    }

    /**
     * Associates the given value to the current session id and changes its connection state.
     * @param newValue The value to be used as ID.
     */
    public final void SetId(BUuid newValue) {
        setID(newValue);
        // A null id marks the session disconnected.
        setConnected(!newValue.isNull());
    }

    /**
     * Kills this session: safely kill its pending requests, and mark the session as disposed, to be removed in later calls.
     */
    public final void Kill() {
        // Stops new appends; queued requests are still run by the queue thread.
        pending.Kill();
        setID(BUuid.DEFAULT);
        setDisposed(true);
        setConnected(false);
    }

    /**
     * Executes the given endpoint synchronously.
     * @param endpoint The endpoint to execute
     * @param data Data related to the request that is going to be sent to the remote endpoint.
     */
    public final Response Execute(Endpoint endpoint, SerializableForm... data) {
        this.endpoint = endpoint;
        // The endpoint is stored first because CheckConnection reads this.endpoint.
        Response answer = new Response(endpoint);
        //set the callback to return the rsponse upon completion
        if (!CheckConnection()) {
            IfnetClientLogger.log(Level.SEVERE, String.format("Can't execute %1$s when not connected.", endpoint));
            return null;
        }

        ManualResetEvent completionEvent = new ManualResetEvent(false);
        RequestComplete requestComplete = new RequestComplete(answer, completionEvent);
        try {
            if (pending.Append(endpoint, requestComplete, data)) {
                // Blocks the caller until the queue thread completes the request; if Append
                // returns false it does not wait.
                completionEvent.waitOne();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        answer = requestComplete.getAnswer();
        return answer;
    }

    /**
     * Checks the current connection status.
     */
    boolean CheckConnection() {
        // A connect request always clears the connected flag, so a reconnect starts from a
        // disconnected state.
        IsConnected &= this.endpoint.marker != DataMarker.ConnectRequest;
        // Connect and authorize requests are allowed through while disconnected; all others need a
        // live session.
        return IsConnected || this.endpoint.marker == DataMarker.ConnectRequest ||
                this.endpoint.marker == DataMarker.AuthorizationRequest;
    }
}
