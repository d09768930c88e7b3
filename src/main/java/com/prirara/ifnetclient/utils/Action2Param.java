package com.prirara.ifnetclient.utils;

import com.prirara.ifnetclient.comm.Session;

/**
 * Represents an operation that accepts a session and an integer argument and returns no
 * result.
 */
@FunctionalInterface
public interface Action2Param<T1,T2>
{
    /**
     * The type parameters are not used by this signature, which is fixed to a session and an int.
     */
    void invoke(Session session, int value);
}
