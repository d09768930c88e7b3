/*
 * Sends one request over a baja HttpConnection and hands the reply to the request's callback as a
 * Response. prepareRequest builds the URL from the session target plus the endpoint address,
 * stores the connection in a field, sets headers and sends the body. Execute then reads the status
 * and content and passes them to ProcessResponse, which informs OnBadResponse listeners of non-200
 * replies before calling the callback. A failure anywhere becomes status 408 with an empty body,
 * and the connection is closed in finally.
 */
package com.prirara.ifnetclient.comm;

import com.prirara.ifnetclient.utils.Action2Param;
import com.prirara.ifnetclient.utils.Event;
import com.prirara.ifnetclient.utils.IfnetClientLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;

import javax.baja.net.Http;
import javax.baja.net.HttpConnection;
import javax.baja.net.HttpConnectionFactory;

public final class HttpImplementation
{
	/**
	 * Listeners get the session and the status of every non-200 answer.
	 */
	public final Event<Action2Param<Session, Http>> OnBadResponse =
			new Event<Action2Param<Session, Http>>();

    private int BUFFER_LENGTH = 1024;

    private HttpConnection connection = null;
	
	/**
	 * Returns null on every path; results reach the caller only through the request callback.
	 */
	public FutureTask<?> Execute(Session session, Request next)
	{
		try
		{
			prepareRequest(session, next);
			
			int status =  connection.getStatusCode();
			final byte[] readBytes = connection.readContent();
			ProcessResponse(next, readBytes, status, session);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			// Any failure, including a failed connect, is reported as 408 with an empty body so
			// that the callback still runs.
			int status = 408; //Request Timeout
			final byte[] readBytes = new byte[0];
			ProcessResponse(next, readBytes, status, session);
			
			return null;
		}
		finally 
		{
			if (connection != null) 
	            connection.close();
		}
		return null;
	}
	
	private void prepareRequest(final Session session, final Request next) throws IOException
	{
		URL url = new URL(session.target.getAddress() + next.endpoint.address);
		connection = HttpConnectionFactory.make(url.toString());

		// Always sends POST; the endpoint's own method is not used here.
		connection.setRequestMethod(Endpoint.Method.Post.toString().toUpperCase());
		connection.setRequestHeader(Headers.sessionId, session.getID().toString());
		// A null body counts as length 0 and is sent through connect() with no content stream.
		int length = (next.body != null) ? next.body.length : 0;
		connection.setRequestHeader("ContentLength", Integer.toString(length));
		connection.setRequestHeader("Content-Length", Integer.toString(length));
		
		LocalDateTime start = LocalDateTime.now();
		
		if (null != next.body) {
			InputStream requestContent = new ByteArrayInputStream(next.body);
			connection.connect(next.body.length, requestContent);
	    } 
		else {
	    	connection.connect();
	    }
		
		// The measured time covers only the connect call.
		Duration duration = Duration.between(start, LocalDateTime.now());
		
		IfnetClientLogger.log(Level.FINEST, MessageFormat.format("Processed {0} in {1}ms", next.endpoint.address, duration.toMillis()));
	}
	
	private void ProcessResponse(final Request next, final byte[] readBytes, 
																				int status, final Session session)
	{
		// This plain Response is what the callback gets if building the full one throws.
		Response answer = new Response(next.endpoint);
		
		try
		{
			answer = new Response(next.endpoint, status, readBytes);
			if (answer.status != 200 && OnBadResponse != null)
			{
				for (Action2Param<Session, Http> listener : OnBadResponse.listeners())
				{
					listener.invoke(session, answer.status);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (next.callback != null) 
		{
			next.callback.invoke(answer);
		}
	}
}
