/*
 * Pairs a result payload with an optional error for one LiveData value.
 */
package com.alvonia.wovo.viewmodel;

public class DataWrapper<T>
{
    public ErrorObject error;
    public T data;

    public DataWrapper()
    {

    }
}
