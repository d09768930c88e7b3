package com.prirara.ifnetclient.Internal;

import com.prirara.ifnetclient.comm.Response;

/**
 * A callback to be executed when a request completes.
 * 
 */
public interface IRequestComplete {
    /**
     * Called with the response once the request has completed.
     */
    public void invoke(Response response);
}
