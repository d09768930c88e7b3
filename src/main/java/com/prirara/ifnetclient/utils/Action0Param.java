package com.prirara.ifnetclient.utils;

/**
 * Encapsulates a method that has no parameters and does not return a value.
 */
@FunctionalInterface
public  interface Action0Param
{
    /**
     * Runs the encapsulated work; callers get no result back, so any outcome must be reported
     * through side effects.
     */
    public void invoke();
}
