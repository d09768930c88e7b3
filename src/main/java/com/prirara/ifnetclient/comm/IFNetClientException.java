/*
 * Runtime exception that carries an ErrorResponse code. Its constructor is private, so instances
 * come only from the two factories: getUnauthorizedAccess sets Forbidden and getUnauthenticated
 * sets Unauthorized.
 */
package com.prirara.ifnetclient.comm;

public class IFNetClientException extends RuntimeException
{
	private IFNetClientException(/* NonNull */ String msg)
	{
		super(msg);
	}

    public static Exception Unauthenticated;

    public enum ErrorResponse
	{
		BadRequest,
		Unauthorized,
		Forbidden,
		NotFound;

        public static final int SIZE = Integer.SIZE;

        /**
         * Ordinal-based lookup: 0 is BadRequest and 3 is NotFound, and other values throw.
         */
        public static ErrorResponse forValue(int value)
        {
            return ErrorResponse.values()[value];
        }

        public int getValue()
		{
			return this.ordinal();
		}
	}
	
	/**
	 * Starts as BadRequest and is replaced by each factory.
	 */
	private ErrorResponse ErrorCode = ErrorResponse.values()[0];
	
	public static IFNetClientException getUnauthorizedAccess()
	{
		IFNetClientException exception = new IFNetClientException("The client does not have access rights to the content");
		exception.setErrorCode(ErrorResponse.Forbidden);
		return exception;
	}
	
	public static IFNetClientException getUnauthenticated()
	{
		IFNetClientException exception = new IFNetClientException("Wrong credentials. The client's identity is unknown to the server");
		exception.setErrorCode(ErrorResponse.Unauthorized);
		return exception;
	}

	public final ErrorResponse getErrorCode() {
			return ErrorCode;
		}
	private void setErrorCode(ErrorResponse value) {
			ErrorCode = value;
		}
}
