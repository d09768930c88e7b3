/*
 * One call's endpoint, raw body and optional callback; the callback is package-private.
 */
package com.prirara.ifnetclient.comm;

import com.prirara.ifnetclient.Internal.IRequestComplete;

/** 
 iFNet request representation.
*/
public class Request
{
	public Endpoint endpoint;
	public byte[] body;
	/* Nullable */ IRequestComplete callback;
}
