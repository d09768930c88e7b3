/*
 * Takes the next request and returns an implementation of the same interface.
 */
package com.prirara.ifnetclient.comm;

@FunctionalInterface
public interface RequestExecutionImplementation
{
	RequestExecutionImplementation invoke(Request next);
}
