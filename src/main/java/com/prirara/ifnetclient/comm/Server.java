package com.prirara.ifnetclient.comm;

import com.prirara.ifnetclient.Internal.Notation;
import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.ifnetclient.utils.Action1Param;
import com.prirara.ifnetclient.utils.Event;
import com.prirara.ifnetclient.utils.IfnetClientLogger;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;
import com.tridium.nre.util.tuple.Pair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.baja.util.BUuid;

public class Server {
    public final String ip;
    public final int port;
    /**
     * Listeners are raised after a successful connect and, optionally, on disconnect.
     */
    public final Event<Action1Param<Server>> OnConnectionChange = new Event<>();
    String[] endpoints = Endpoint.LegacyEndpoints;
    private Session session;
    private String ifnetVersion = RemoteDevice.defaultIfnetVersion;
    private final boolean notifyUserOnConnectionDrop;

    /**
     * Parametrized constructor for the <c>Server</c> class
     * @param atIP The IP address of the device.
     * @param atPort The port used to communicate to the device.
     * @param notifyUserOnConnectionDrop Whether the user is to be told when the connection drops.
     */
    public Server(String atIP, int atPort, boolean notifyUserOnConnectionDrop) {
        ip = atIP;
        port = atPort;
        this.notifyUserOnConnectionDrop = notifyUserOnConnectionDrop;
    }


    /**
     * Establishes a connection with the device, using the provided credentials.
     * @param username The username authorized to create a connection.
     * @param password The password associated to the given username.
     */
    public final Pair<ArrayList<SerializableForm>, ConnectionResult> Connect(String username, String password) {
        IfnetClientLogger.log(Level.INFO, String.format("[Server.Connect] Connect to device: %s at port %d; username %s password %s\"", ip, port, username, "***"));
        // A new session is created only when the current one is not connected.
        BUuid nonce;
        String salt = "";
        nonce = null;
        ArrayList<SerializableForm> result = new ArrayList<>();
        if (isConnected()) {
            IfnetClientLogger.log(Level.INFO, String.format("%1$s - already connected.", ip));
            return new Pair<>(result, ConnectionResult.CONNECTED);
        }
        session = new Session(this);
        // Version and endpoint list are reset to defaults so values from an earlier connection do
        // not leak into this one.
        ifnetVersion = RemoteDevice.defaultIfnetVersion;
        endpoints = Endpoint.LegacyEndpoints;

        ConnectionResult isReachable = DoConnect(salt, nonce, username, password, result);
        if (ConnectionResult.CONNECTED != isReachable) {
            if (null != session)
                Disconnect(true); //we want to notify listeners about failure
            IfnetClientLogger.log(Level.SEVERE, String.format("Could not reach to: %1$s:%2$s.", ip, port));
            return new Pair<>(result, isReachable);
        }

        // Connection changed event
        if (OnConnectionChange != null)
            for (Action1Param<Server> listener : OnConnectionChange.listeners())
                listener.invoke(this);

        // Save server info
        result.add(new SerializableForm(DataMarker.IFNetInfoData, new Object[]{ifnetVersion, endpoints}));
        return new Pair<>(result, isReachable);
    }

    /**
     * Connects to the device.
     * @param salt Hash salt value to use.
     * @param nonce The current nonce for this server.
     * @param username The username to be used to connect to the device.
     * @param password The password to be used to connect to the device.
     * @param errors Array of errors encountered while connecting.
     */
    ConnectionResult DoConnect(String salt, BUuid nonce, String username, String password, ArrayList<SerializableForm> errors) {
        IfnetClientLogger.log(Level.INFO, String.format("[Server.DoConnect] Connecting to device: %s at port %d", ip, port));
        SerializableForm identificationData = Notation.Identification(username);
        Response response = session.Execute(Endpoint.Connect, identificationData);
        String signatureData;
        boolean ok = false;

        try {
            // The connect reply must hold exactly one form; its first element carries nonce and
            // salt, its last the version.
            ok = response != null && response.isValid() && response.status == 200 && response.content.length == 1;
            if (ok) {
                SerializableCollection responseData = response.content[0].elements;
                signatureData = responseData.First().data[0].toString();
                nonce = BUuid.make(signatureData);
                // get session hashing salt and ifnet version for a possible later use
                salt = responseData.First().data[1].toString();
                ifnetVersion = responseData.Last().data[0].toString();
                // The nonce and salt are passed on directly; the parameters received from Connect
                // are only overwritten locally.
                return DoAuthorize(salt, nonce, password, errors);
            }
            return ConnectionResult.FAILED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ConnectionResult.FAILED;
    }

    /**
     * Authorize connection to the device.
     * @param salt Hash salt value to use.
     * @param nonce The current nonce for this server.
     * @param password The password to be used to connect to the device.
     * @param errors Array of errors encountered while connecting.
     */
    ConnectionResult DoAuthorize(String salt, BUuid nonce, String password, ArrayList<SerializableForm> errors) {
        IfnetClientLogger.log(Level.INFO, String.format("[Server.DoAuthorize] Authorizing connection with device: %s at port %d", ip, port));
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // Two rounds: first hash salt + password, then hash the nonce text + the lowercase hex
            // of that first hash.
            byte[] hashedPassword = sha256.digest((salt + password).getBytes(StandardCharsets.UTF_8));
            byte[] passwordData = sha256.digest((nonce.toString() + HashToString(hashedPassword)).getBytes(StandardCharsets.UTF_8));

            SerializableForm authorizationData = Notation.Authorization(nonce, HashToString(passwordData));
            Response response = session.Execute(Endpoint.Authorize, authorizationData);
            String sessionId;
            try {
                // A missing reply and status 401 both end up as NOT_AUTHENTICATED through the
                // catch below.
                if (response == null || response.status == 401)
                    throw IFNetClientException.Unauthenticated;
                AppendErrors(response, errors);
                SerializableForm content = response.content[0].elements.First();
                endpoints = Endpoints(content.elements);
                sessionId = content.data[0].toString();
                session.SetId(BUuid.make(sessionId));
                // Compares by value, so a parsed id equal to DEFAULT does not count as connected.
                if (!BUuid.DEFAULT.equals(session.getID())) {
                    return ConnectionResult.CONNECTED;
                }
            } catch (Exception error) {
                IfnetClientLogger.log(Level.SEVERE, MessageFormat.format("Wrong authorization data in response {0}", error.getMessage()));
                return ConnectionResult.NOT_AUTHENTICATED;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ConnectionResult.NOT_AUTHENTICATED;
    }

    /**
     * Appends errors that were received in the response to the errors.
     * @param fromResponse The response related to the requests.
     * @param errors The array of errors to append to.
     */
    void AppendErrors(Response fromResponse, ArrayList<SerializableForm> errors) {
        try {
            // A null response leaves errorsInResponse null; the resulting exception is caught and
            // nothing is appended.
            SerializableForm[] errorsInResponse = null == fromResponse ? null
                    : fromResponse.Errors() != null ? fromResponse.Errors() : new SerializableForm[0];
            if (errorsInResponse.length > 0)
                errors.addAll(Arrays.asList(errorsInResponse));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a byte array to a hexadecimal string.
     * @param hash A byte array to be converted to hexadecimal.
     */
    String HashToString(byte[] hash) {
        StringBuilder hexString = new StringBuilder(2 * hash.length);
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xff avoids sign extension; e.g. byte -1 becomes "ff" and 0x05 becomes
            // "05" after padding, so each byte gives two characters.
            String hex = Integer.toHexString(0xff & hash[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Disconnects from the current device and optionally notifies listeners.
     * @param raiseConnectionChange Value indicating if we need to raise connection change to notify.
     */
    public final void Disconnect(boolean raiseConnectionChange) {
        if (session != null) {
            session.Kill();
            session = null;
        }
        if (raiseConnectionChange)
            for (Action1Param<Server> listener : OnConnectionChange.listeners())
                listener.invoke(this);
    }

    /**
     * Logs a bad response status reported by a session and disconnects when the status requires it.
     * @param problematicSession The session that received the bad response.
     * @param responseStatus The status of the bad response.
     */
    public void ProcessConnectionError(Session problematicSession, int responseStatus) {
        // 401 disconnects without notifying listeners.
        boolean raiseConnectionChange = true;
        switch (responseStatus) {
            case 408:
            case 504:
                IfnetClientLogger.log(Level.SEVERE, "Connection timed out.");
                break;

            case 401:
                raiseConnectionChange = false;
                IfnetClientLogger.log(Level.SEVERE, "Unauthorized request.");
                break;

            case 400:
                IfnetClientLogger.log(Level.SEVERE, "Bad Request.");
                break;

            case 500:
                IfnetClientLogger.log(Level.SEVERE, "Internal server error.");
                break;

            default:
                String log;
                if (responseStatus == 200)
                    log = "no body";
                else
                    log = String.format("wrong response status %1$s", responseStatus);
                IfnetClientLogger.log(Level.SEVERE, String.format("Bad response: %1$s", log));
                break;
        }
        // 200, 400 and 500 are logged only, the session stays up; every other status disconnects.
        if (responseStatus != 200 && responseStatus != 400 && responseStatus != 500) {
            Disconnect(raiseConnectionChange); // raise event only in certain cases
        }
    }

    /**
     * Gets the address of the endpoint that are going to be used by this <c>Server</c>.
     */
    public final String getAddress() {
        return String.format("http://%1$s:%2$s/", ip, port);
    }

    /**
     * Gets a value that indicates whether the user is to be told when the connection drops.
     */
    public final boolean getNotifyUserOnConnectionDrop() {
        return notifyUserOnConnectionDrop;
    }

    /**
     * Gets a value that indicates if the server is still connected.
     */
    public final boolean isConnected() {
        return session != null && session.isConnected();
    }

    /**
     * Gets the version of the device.
     * @returns The device version as a string.
     */
    public final String getVersion() {
        return ifnetVersion;
    }

    /**
     * Sets the version of the device.
     * @param value The device version to set.
     */
    public final void setVersion(String value) {
        ifnetVersion = value;
    }

    /**
     * Obtains endpoints from data received in the response from the remote endpoint.
     */
    String[] Endpoints(SerializableCollection fromData) {
        String[] processedEndpoints;
        // With no data the legacy endpoint list is kept.
        if (fromData == null || fromData.Count == 0) {
            processedEndpoints = Endpoint.LegacyEndpoints;
        } else {
            processedEndpoints = new String[fromData.Count];
            for (int i = 0; i < fromData.Count; i++) {
                // ToArray is rebuilt on every iteration.
                processedEndpoints[i] = fromData.ToArray()[i].data[0].toString();
            }
        }

        return processedEndpoints;
    }

    /**
     * Gets the logs for the current <c>Server</c>.
     */
    public final ArrayList<SerializableForm> Logs() {
        return Perform(Endpoint.Logs, (SerializableForm) null);
    }

    /**
     * Gets the schema for the current <c>Server</c>.
     */
    public final ArrayList<SerializableForm> Schema() {
        return Perform(Endpoint.Schema, (SerializableForm) null);
    }

    /**
     * Gets the tree for the current <c>Server</c>.
     */
    public final ArrayList<SerializableForm> Tree() {
        return Perform(Endpoint.Tree, (SerializableForm) null);
    }

    /**
     * Subscribes to updates according to parameters in the current <c>Server</c>.
     * @param subscriptions The array of data to be used as parameters for the operation. Its contents will vary depending on the subscripion type.
     */
    public final ArrayList<SerializableForm> Subscribe(SerializableForm subscriptions) {
        return Perform(Endpoint.Subscribe, subscriptions);
    }

    /**
     * Gets the latest information updates that have been polled for the current <c>Server</c>.
     */
    public final ArrayList<SerializableForm> Poll() {
        return Perform(Endpoint.Poll);
    }

    /**
     * Unsubscribes from the updates according to the given parameters (typically, a subscription that has been previously subscribed to).
     * @param subscriptions The array of data to be used as parameters for the operation. Its contents will vary depending on the subscripion type.
     */
    public final ArrayList<SerializableForm> Unsubscribe(SerializableForm subscriptions) {
        return Perform(Endpoint.Unsubscribe, subscriptions);
    }

    /**
     * Invokes the given actions for the current <c>Server</c>.
     * @param actionsData The array of data to be used as parameters for the operation. Its contents will vary depending on the action type.
     */
    public final ArrayList<SerializableForm> Invoke(SerializableForm actionsData) {
        return Perform(Endpoint.Invoke, actionsData);
    }

    /**
     * Adds given components to the connected device.
     * @param newComponentsData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> Add(SerializableForm... newComponentsData) {
        return Perform(Endpoint.Add, newComponentsData);
    }

    /**
     * Creates the given links to the connected device.
     * @param linksData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> Link(SerializableForm... linksData) {
        return Perform(Endpoint.Link, linksData);
    }

    /**
     * Removes given components to the connected device.
     * @param identifiersData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> Remove(SerializableForm identifiersData) {
        return Perform(Endpoint.Remove, identifiersData);
    }

    /**
     * Renames the affected components with the given values.
     * @param parameters The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> Rename(SerializableForm... parameters) {
        return Perform(Endpoint.Rename, parameters);
    }

    /**
     * Reorders children of given parent when changed.
     * @param newOrderData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> Reorder(SerializableForm newOrderData) {
        return Perform(Endpoint.Reorder, newOrderData);
    }

    /**
     * Moves the given components to different location in the tree when changed.
     * @param moveData Array containing destination and components to be moved.
     */
    public final ArrayList<SerializableForm> Move(SerializableForm moveData) {
        return Perform(Endpoint.Move, moveData);
    }

    /**
     * Unlinks the given components to the connected device.
     * @param linksData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> Unlink(SerializableForm... linksData) {
        return Perform(Endpoint.Unlink, linksData);
    }

    /**
     * Writes the given values for the selected component slots.
     * @param slotsData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> Write(SerializableForm... slotsData) {
        return Perform(Endpoint.Write, slotsData);
    }

    /**
     * Adds given extension to the given component.
     * @param extensionData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> AddExtension(SerializableForm... extensionData) {
        return Perform(Endpoint.Extend, extensionData);
    }

    /**
     * Removes the given extensions from the given components.
     * @param extensionData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> RemoveExtension(SerializableForm... extensionData) {
        return Perform(Endpoint.Shrink, extensionData);
    }

    /**
     * Transform give extensions to the given components.
     * @param newExtensionsOrder The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> Transform(SerializableForm... newExtensionsOrder) {
        // Sends to the same endpoint as AddExtension.
        return Perform(Endpoint.Extend, newExtensionsOrder);
    }

    /**
     * Gets the libraries available in the connected device.
     */
    public final ArrayList<SerializableForm> Libraries() {
        return Perform(Endpoint.Libraries, (SerializableForm) null);
    }

    /**
     * Updates the attributes for the affected endpoints.
     * @param attrData The array of data to be used as parameters for the operation. Its contents will vary depending on the component type.
     */
    public final ArrayList<SerializableForm> UpdateAttributes(SerializableForm... attrData) {
        return Perform(Endpoint.UpdateAttr, attrData);
    }

    /**
     * Deletes the given file.
     * @param pathData The path to the file to be deleted.
     */
    public final ArrayList<SerializableForm> FileDelete(SerializableForm pathData) {
        return Perform(Endpoint.FileDelete, pathData);
    }

    /**
     * Gets the contents in bytes of the given file.
     * @param pathData The path of the file to download.
     */
    public final ArrayList<SerializableForm> FileGet(SerializableForm pathData) {
        return Perform(Endpoint.FileGet, pathData);
    }

    /**
     * Uploads the given file with the path and content.
     * @param fileData  The file data to upload.
     */
    public final ArrayList<SerializableForm> FilePut(SerializableForm fileData) {
        return Perform(Endpoint.FilePut, fileData);
    }

    /**
     * Creates a folder in the path specified by parameters.
     * @param pathsData The path for the folder creation operation.
     */
    public final ArrayList<SerializableForm> Folder(SerializableForm... pathsData) {
        return Perform(Endpoint.Folder, pathsData);
    }

    /**
     * Deletes the given folder.
     * @param pathsData The array of paths for the folders to be deleted.
     */
    public final ArrayList<SerializableForm> FolderDelete(SerializableForm... pathsData) {
        return Perform(Endpoint.FolderDelete, pathsData);
    }

    /**
     * Adds new tags for specified uris.
     * @param setsOfNewTags The array of set of data, each innermost collection contains: URI and key-value tag pair.
     */
    public final ArrayList<SerializableForm> Tag(SerializableForm... setsOfNewTags) {
        return Perform(Endpoint.Tag, setsOfNewTags);
    }

    /**
     * Removes new tags for specified uris.
     * @param setsOfRemovedTags The array of set of data, each innermost collection contains: URI and key-value tag pair.
     */
    public final ArrayList<SerializableForm> Untag(SerializableForm... setsOfRemovedTags) {
        return Perform(Endpoint.Untag, setsOfRemovedTags);
    }

    /**
     * Adds or updates schedule for specified uris.
     * @param schedulesForms The array of set of data, each innermost collection contains schedule UUID and schedule forms.
     */
    public final ArrayList<SerializableForm> Schedule(SerializableForm... schedulesForms) {
        return Perform(Endpoint.Schedule, schedulesForms);
    }

    /**
     * Processes function label shifts, edits, adds and removes.
     * @param labelsForm The set of data containing labels operation data.
     */
    public final ArrayList<SerializableForm> Labels(SerializableForm... labelsForm) {
        return Perform(Endpoint.Labels, labelsForm);
    }

    /**
     * Gets existing data points from the specified trend object in a given time range.
     * @param trend Trend object uri and request time range.
     */
    public final ArrayList<SerializableForm> GetTrend(SerializableForm... trend) {
        return Perform(Endpoint.GetTrend, trend);
    }

    /**
     * Clears all or partial existing data points from the specified trend object in a given time range.
     * @param trend Trend object uri and request time range.
     */
    public final ArrayList<SerializableForm> ClearTrend(SerializableForm... trend) {
        return Perform(Endpoint.ClearTrend, trend);
    }

    /**
     * Performs the given endpoint using the provided serializable forms as payload.
     * @returns Response data forms.
     */
    private ArrayList<SerializableForm> Perform(Endpoint target, SerializableForm... parameters) {
        ArrayList<SerializableForm> errors;
        List<SerializableForm> details;

        // Returns null when not connected or on any failure, an empty list when the reply has no
        // content.
        if (!isConnected()) {
            IfnetClientLogger.log(Level.SEVERE, "Can't perform request. Not connected.");
            return null;
        }

        errors = new ArrayList<>();
        try {
            Response response = session.Execute(target, parameters);
            // A missing reply or 401 disconnects with notification before the exception is logged
            // below.
            if (response == null || response.status == 401) {
                IfnetClientLogger.log(Level.SEVERE, String.format("Null answer for %s. Connection timed out.", target));
                Disconnect(true);
                throw IFNetClientException.Unauthenticated;
            }

            AppendErrors(response, errors);
            details = response.content == null ? null : new ArrayList<>(Arrays.asList(response.content));
            // This cast works because details is created as an ArrayList just above.
            return details == null || details.size() <= 0 ? new ArrayList<>() : (ArrayList<SerializableForm>) details;
        } catch (Exception e) {
            IfnetClientLogger.log(Level.SEVERE, String.format("Failed to parse response for: %s error: %s", target, e.getMessage()));
            return null;
        }
    }

    /**
     * Obtains a string representation of the current <c>Server</c>.
     * @returns String representation of this object.
     */
    @Override
    public String toString() {
        return String.format("%1$s:%2$s", ip, port);
    }
}
