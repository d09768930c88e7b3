package com.prirara.ifnetclient.comm;

/** 
 HTTP Header information in iFNet communication.
*/
public class Headers
{
	/** 
	 Session Identifier Header.
	*/
	public static final String sessionId = "Session-Id";
	
	/** 
	 Body size.
	*/
	public static final String bodySize = "";
	
	/** 
	 Empty HTTP headers singleton instance.
	*/
	static Object emptyHeadersInstance = new EmptyHeaders();
	/**
	 * EmptyHeaders extends HttpHeaders, so the check always passes and Empty is never null.
	 */
	public static final HttpHeaders/* NonNull */Empty = (emptyHeadersInstance instanceof HttpHeaders ? (HttpHeaders)emptyHeadersInstance : null);
	
	/** 
	 empty HTTP headers class.
	*/
	private static class EmptyHeaders extends HttpHeaders
	{
		public EmptyHeaders()
		{
		}
	}
}
