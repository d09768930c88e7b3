package com.prirara.ifnetclient.comm;

/**
 * Marker interface with no members and nothing to implement.
 */
public interface IConnectionError
{
}
