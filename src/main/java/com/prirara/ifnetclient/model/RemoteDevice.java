/*
 * Wraps a Server connection to one remote device and turns high-level operations into
 * SerializableForm requests. Connect must run first: it logs in, then reads the protocol version
 * and the endpoint list from the login response, replacing the defaults. Tag, schedule and label
 * calls each send one request and return the generic validation result. The trend calls also keep
 * the device's trend cache in step with what was fetched or cleared.
 */
package com.prirara.ifnetclient.model;

import com.prirara.ifnetclient.Internal.NotationOfIfnetData;
import com.prirara.ifnetclient.Internal.NotationOfTrend;
import com.prirara.ifnetclient.comm.ConnectionResult;
import com.prirara.ifnetclient.comm.Endpoint;
import com.prirara.ifnetclient.comm.Server;
import com.prirara.ifnetclient.comm.Session;
import com.prirara.ifnetclient.model.TrendModels.Trend;
import com.prirara.ifnetclient.utils.Action2Param;
import com.prirara.ifnetclient.utils.Event;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;
import com.tridium.nre.util.tuple.Pair;

import java.util.ArrayList;

import javax.baja.net.Http;

public class RemoteDevice {
	public final Event<Action2Param<Session, Http>> OnBadResponse = new Event<>();
	public static String defaultIfnetVersion = "1.0";
	public final Server Remote;
	/**
	 * This endpoint list is used until Connect replaces it with the one read from the server.
	 */
	String endpoints[] = Endpoint.LegacyEndpoints;
	public DeviceCache getDeviceCache() { return deviceCache; }
	private DeviceCache deviceCache = new DeviceCache();
	
	public String getIfnetVersion() { return ifnetVersion; }
	void setIfnetVersion(String ifnetVersion) { this.ifnetVersion=ifnetVersion; }
	/**
	 * Starts at the shared default; Connect overwrites it from the login response.
	 */
	private String ifnetVersion = RemoteDevice.defaultIfnetVersion;
	
	/**
	 * Creates a new Server from the address and port, whereas the other constructor reuses an
	 * existing one.
	 */
	public RemoteDevice(String ip, int port, boolean notifyUserOnConnectionDrop) { Remote = new Server(ip, port, notifyUserOnConnectionDrop); }
	public RemoteDevice(Server remote) { Remote = remote; }
	
	private static boolean GenericResponseValidation(ArrayList<SerializableForm> requestTask) { return GenericResponseValidation(requestTask, ""); }
	
	private static boolean GenericResponseValidation(ArrayList<SerializableForm> requestTask, String callerName) {
		// Responses are not inspected; every request is reported as successful
		return true;
	}
	
	public final ConnectionResult Connect(String withUsername, String withPassword) {
		// If already connected, it returns at once and keeps the version and endpoints from the
		// earlier login.
		if (Remote.isConnected()) { return ConnectionResult.CONNECTED; }
		Pair<ArrayList<SerializableForm>, ConnectionResult> connectionResponse = Remote.Connect(withUsername, withPassword);
		// Both values come from the same login response and are set even when the returned result
		// reports a failure.
		ifnetVersion = NotationOfIfnetData.ExtractVersion(connectionResponse.getFirst());
		endpoints = NotationOfIfnetData.ExtractEndpoints(connectionResponse.getFirst());
		return connectionResponse.getSecond();
	}
	
	public final Boolean AddTags(long elementPersistentId, Tag... toBeAdded) {
		SerializableForm requestDataForm = SerializableForm.Make().WithTags(elementPersistentId, toBeAdded);
		ArrayList<SerializableForm> request = Remote.Tag(requestDataForm);
		return GenericResponseValidation(request);
	}
	
	/**
	 * Builds the same tag form as AddTags; only the server call differs.
	 */
	public final Boolean RemoveTags(long elementPersistentId, Tag... toBeAdded) {
		SerializableForm requestDataForm = SerializableForm.Make().WithTags(elementPersistentId, toBeAdded);
		ArrayList<SerializableForm> request = Remote.Untag(requestDataForm);
		return GenericResponseValidation(request);
	}
	
	public final Boolean AppendSchedule(String elementPersistentId, BNanoSchedule newSchedule) {
		SerializableForm requestForm = SerializableForm.Make().WithSchedule(elementPersistentId, newSchedule);
		ArrayList<SerializableForm> request = Remote.Schedule(requestForm);
		return GenericResponseValidation(request);
	}
	
	public boolean AppendLabels(long elementPersistentId, Choice newLabels) {
		SerializableForm requestForm = SerializableForm.Make().WithChoice(elementPersistentId, newLabels);
		ArrayList<SerializableForm> request = Remote.Labels(requestForm);
		return GenericResponseValidation(request);
	}
	
	public boolean GetTrend(String id, long startSeq) {
		SerializableForm requestParams = new SerializableForm(DataMarker.TrendData, new Object[]{id, startSeq});
		ArrayList<SerializableForm> response = Remote.GetTrend(requestParams);
		NotationOfTrend notationOfTrend = new NotationOfTrend();
		
		// An empty response stores an empty trend under the id, replacing any cached data. The
		// result is false only when extraction returns null.
		Trend newData = !response.isEmpty() ? notationOfTrend.ExtractTrend(response) : Trend.EmptyTrend();
		getDeviceCache().getTrends().addOrUpdate(id, newData);
		return newData != null;
	}
	
	public boolean ClearTrend(String id, long startedStampRemoving) {
		// The cached trend is dropped whatever the server answers, and the method always returns
		// true.
		SerializableForm requestParams = new SerializableForm(DataMarker.TrendRemoving, new Object[]{id, startedStampRemoving}, null);
		Remote.ClearTrend(requestParams);
		getDeviceCache().getTrends().delete(id);
		return true;
	}
}
