package com.prirara.ifnetclient.utils;

/**
 * Represents an operation that accepts a single input argument and returns no value.
 */
@FunctionalInterface
public  interface Action1Param<T>
{

    /**
     * Executes this operation.
     *
     * @param t the input argument
     */
    void invoke(T t);
}
