package com.alvonia.wovo.interfaces;

import org.json.JSONObject;

/**
 * This is an interface to handle response of web API call
 * <br>
 * <ul>
 * <li>A public method
 * {@link IJSONDataListener#Data(JSONObject)} will get response of an web API call
 * </li>
 * </ul>
 */

public interface IJSONDataListener {

    /**
     * This is an interface method, define in your presenter
     * to get data response from server, whose type is JSON
     * Or its handle WFC server API response, like Object or inner Json.
     * <ul>
     * <li>Use (JSONObject res) param as object or child json object,
     * as all data comes as JSON
     * </li>
     * </ul>
     *
     * @param data
     */
    void Data(JSONObject data);
}
