/*
 * Describes every iFNet request as a fixed static instance. Each instance holds an HTTP method, a
 * nullable request data marker, an address made of "iFNet/" plus the request name, a timeout in
 * milliseconds, whether a response body is expected, and an optional filter of accepted response
 * markers. The shorter constructors chain into the full one with defaults of 20000 ms, a body
 * expected and no filter. toString gives the request name back without its prefix.
 */
package com.prirara.ifnetclient.comm;

import com.prirara.serialization.DataMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 Safe representation of a iFNet address for request issuing.
*/
public class Endpoint
{
	/**
	 * Ordinal-based codes: Get is 0 and Delete is 4, and forValue throws for values outside 0 to
	 * 4.
	 */
	public enum Method
	{
		Get,
		Post,
		Put,
		Patch,
		Delete;


        public static final int SIZE = Integer.SIZE;

        public static Method forValue(int value)
        {
            return Method.values()[value];
        }

        public int getValue()
		{
			return this.ordinal();
		}
	}
	
	private Endpoint()
	{
	}
	
	/**
	 * Uses the default timeout of 20000 ms.
	 */
	private Endpoint(Method theMethod, DataMarker withMarker, /* NonNull */ String withId)
	{
		this(theMethod, withMarker, withId, 20000);
	}
	/**
	 * By default a response body is expected.
	 */
	private Endpoint(Method theMethod, DataMarker withMarker, /* NonNull */ String withId, int timeoutMilliseconds)
	{
		this(theMethod, withMarker, withId, timeoutMilliseconds, true);
	}
	private Endpoint(Method theMethod, DataMarker withMarker, /* NonNull */ String withId, int timeoutMilliseconds,
														boolean isResponseBodyExpected) {
		// A null array is passed, so the filter stays null and all data is accepted.
		this(theMethod, withMarker, withId, timeoutMilliseconds, isResponseBodyExpected, (DataMarker[])null);
	}
	/**
	 * The full constructor, which every other constructor except the empty one ends in.
	 */
	private Endpoint(Method theMethod, DataMarker withMarker, /* NonNull */ String withId, int timeoutMilliseconds,
														boolean isResponseBodyExpected, DataMarker... acceptedResponseData)
	{
		marker = withMarker;
		address = Address(withId);
		timeout = timeoutMilliseconds;
		method = theMethod;

		isResponseDataExpected = isResponseBodyExpected;

		// A null or empty varargs array leaves the filter null. Tree passes TreeData and gets the
		// filter [TreeData, ErrorData], while Schema's four markers give five entries.
		if (null == acceptedResponseData || acceptedResponseData.length <= 0)
		{
			responseFilter = null;
		}
		else
		{
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
			// ErrorData is appended; any given filter therefore also admits error replies.
			List withError = new ArrayList<>(Arrays.asList(acceptedResponseData));
			withError.add(DataMarker.ErrorData);
            responseFilter = (DataMarker[])withError.toArray(new DataMarker[0]);
		}
	}
	
	/* NonNull */ public String address;
	/**
	 * Every constructor except the empty one overwrites this default of Get.
	 */
	public Method method = Method.values()[0];
	/* Nullable */ public DataMarker marker = null;
	public int timeout;

	public DataMarker[] responseFilter; /** Null if all messages are accepted */
	/**
	 * Only Schedule and Labels set this to false.
	 */
	public boolean isResponseDataExpected = true;

	/* NonNull */ String Address(/* NonNull */ String requestName)
	{
		// Example: "Poll" becomes "iFNet/Poll".
		return IFNetAddressBase + requestName;
	}
	
	/* NonNull */ public static final String IFNetAddressBase = "iFNet/";
	
	/**
	 * Bare request names without the prefix. Some endpoints declared below, such as Move, Reorder,
	 * Schedule and ReorderExtension, do not appear here.
	 */
	public static final String[] LegacyEndpoints = new String[]
	{
		"Logs",
		"Poll",
		"Schema",
		"Subscribe",
		"Unsubscribe",
		"Invoke",
		"Add",
		"Link",
		"Remove",
		"Rename",
		"Tree",
		"Unlink",
		"Write",
		"AddExtension",
		"RemoveExtension",
		"Libraries",
		"FileDelete",
		"FileGet",
		"FilePut",
		"Folder",
		"FolderDelete",
		"UpdateAttr",
		"AddTags",
		"RemoveTags",
		"BNanoSchedule",
		"Labels",
		"GetTrend",
		"ClearTrend"
	};

	/* NonNull */ public static final Endpoint Authorize = new Endpoint(Method.Post, DataMarker.AuthorizationRequest, "Authorize", 3000);
	/* NonNull */ public static final Endpoint Connect = new Endpoint(Method.Post, DataMarker.ConnectRequest, "Connect", 3000);
	/* NonNull */ public static final Endpoint Logs = new Endpoint(Method.Get, DataMarker.LogRequest, "Logs", 90000);
	/* NonNull */ public static final Endpoint Poll = new Endpoint(Method.Get, DataMarker.PollRequest, "Poll");
	/* NonNull */ public static final Endpoint Schema = new Endpoint(Method.Get, DataMarker.DeviceSchemaRequest, "Schema", 90000, true,
														DataMarker.ComponentSchema, DataMarker.ServiceSchema,
														DataMarker.ExtensionSchema, DataMarker.AssemblyInfoData);
	/* NonNull */ public static final Endpoint Subscribe = new Endpoint(Method.Post, DataMarker.SubscribeRequest, "Subscribe", 90000);
	/* NonNull */ public static final Endpoint Unsubscribe = new Endpoint(Method.Get, DataMarker.UnsubscribeRequest, "Unsubscribe");
	/* NonNull */ public static final Endpoint Invoke = new Endpoint(Method.Post, DataMarker.WriteRequest, "Invoke");
	/* NonNull */ public static final Endpoint Add = new Endpoint(Method.Put, DataMarker.AddRequest, "Add", 90000);
	/* NonNull */ public static final Endpoint Link = new Endpoint(Method.Post, DataMarker.LinkRequest, "Link");
	/* NonNull */ public static final Endpoint Remove = new Endpoint(Method.Delete, DataMarker.DeleteRequest, "Remove");
	/* NonNull */ public static final Endpoint Rename = new Endpoint(Method.Patch, DataMarker.RenameRequest, "Rename");
	/* NonNull */ public static final Endpoint Reorder = new Endpoint(Method.Patch, DataMarker.ReorderRequest, "Reorder");
	/* NonNull */ public static final Endpoint Move = new Endpoint(Method.Patch, DataMarker.MoveRequest, "Move", 20000, true);
	/* NonNull */ public static final Endpoint Tree = new Endpoint(Method.Get, DataMarker.TreeRequest, "Tree", 90000, true, DataMarker.TreeData);
	/* NonNull */ public static final Endpoint Unlink = new Endpoint(Method.Delete, DataMarker.LinkRequest, "Unlink");
	/* NonNull */ public static final Endpoint Write = new Endpoint(Method.Patch, DataMarker.WriteRequest, "Write");
	/* NonNull */ public static final Endpoint Extend = new Endpoint(Method.Put, DataMarker.AddExtensionRequest, "AddExtension");
	/* NonNull */ public static final Endpoint Shrink = new Endpoint(Method.Delete, DataMarker.DeleteExtensionRequest, "RemoveExtension");
	/* NonNull */ public static final Endpoint Libraries = new Endpoint(Method.Get, DataMarker.DeviceLibrariesRequest, "Libraries");
	/* NonNull */ public static final Endpoint FileDelete = new Endpoint(Method.Delete, DataMarker.DeleteFileRequest, "FileDelete", 90000);
	/* NonNull */ public static final Endpoint FileGet = new Endpoint(Method.Get, DataMarker.GetFileRequest, "FileGet");
	/* NonNull */ public static final Endpoint FilePut = new Endpoint(Method.Put, DataMarker.PutFileRequest, "FilePut");
	/* NonNull */ public static final Endpoint Folder = new Endpoint(Method.Get, DataMarker.GetFolderRequest, "Folder");
	/* NonNull */ public static final Endpoint FolderDelete = new Endpoint(Method.Delete, DataMarker.DeleteFolderRequest, "FolderDelete", 90000);
	/* NonNull */ public static final Endpoint UpdateAttr = new Endpoint(Method.Patch, DataMarker.UpdateAttributesRequest, "UpdateAttr");
	/* NonNull */ public static final Endpoint Tag = new Endpoint(Method.Post, null, "AddTags");
	/* NonNull */ public static final Endpoint Untag = new Endpoint(Method.Post, null, "RemoveTags");
	/* NonNull */ public static final Endpoint Schedule = new Endpoint(Method.Patch, null, "Schedule", 20000, false);
	/* NonNull */ public static final Endpoint Labels = new Endpoint(Method.Patch, null, "Labels", 20000, false);
	/* NonNull */ public static final Endpoint GetTrend = new Endpoint(Method.Get, null, "GetTrend", 90000);
	/* NonNull */ public static final Endpoint ClearTrend = new Endpoint(Method.Delete, null, "ClearTrend", 90000);
	/* NonNull */ public static final Endpoint Transform = new Endpoint(Method.Patch, DataMarker.ReorderExtensionRequest, "ReorderExtension");

	/** 
	 Readable representation of the address of the given iFNet endpoint.
	 
	 @return Readable representation of the address of the given iFNet endpoint.
	 **/
	public /* NonNull */ String toString()
	{
		// Strips the six-character "iFNet/" prefix, so GetTrend prints as "GetTrend".
		return address.substring(IFNetAddressBase.length());
	}
}
