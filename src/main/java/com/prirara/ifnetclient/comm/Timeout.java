package com.prirara.ifnetclient.comm;

/**
 * Timeout values in milliseconds: Short is 3 s, Default is 20 s, Long is 90 s.
 */
public final class Timeout {
    /**
     * Milliseconds until timeout for short requests.
     */
    public static final int Short = 3000;
    /**
     * Milliseconds until timeout for normal requests.
     */
    public static final int Default = 20000;
    /**
     * Milliseconds until timeout for long requests.
     */
    public static final int Long = 90000;
}
