/*
 * Contract for feed entries: a settable, readable type string, plus a string setter for the
 * object.
 */
package com.alvonia.wovo.model;

public interface INewsFeed
{
    public void setType(String type);
    public String getType();

    public void setObject(String obj);
}
