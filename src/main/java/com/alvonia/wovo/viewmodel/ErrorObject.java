/*
 * Turns a Volley error into a status code and a user-facing message for the UI. Setting the error
 * through setError runs processError at once, so the message and status code always come from the
 * most recent error. Status 400 or 500 responses become a generic message with code 400, and 401
 * responses become a session-expired message. NoConnectionError becomes code 1 and TimeoutError
 * becomes code 2.
 */
package com.alvonia.wovo.viewmodel;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorObject
{
    String message;
    VolleyError error;
    int statusCode;

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public VolleyError getError()
    {
        return error;
    }

    /**
     * Fills message and status code at once, so callers only need this setter.
     */
    public void setError(VolleyError error)
    {
        this.error = error;
        processError();
    }

    /**
     * HTTP status checks run before the type checks, so a NoConnectionError that carries a 400
     * response is reported as code 400. Any other error leaves the message and status code
     * untouched, which means null and 0 on a fresh object.
     */
    public void processError()
    {
        String sDataObjResponse = "";
        String sMessage = "";
        NetworkResponse networkResponse = error.networkResponse;
        if(error.networkResponse != null &&
                (error.networkResponse.statusCode == 400
                        || error.networkResponse.statusCode == 500))
        {
            this.setMessage(
                    ResourceUtility.getString("GenericErrorMsg",
                    "Sorry, an error occurred while processing your request."));
            this.setStatusCode(400);
        }
        else if(error.networkResponse != null && error.networkResponse.statusCode == 401)
        {
            // The body is parsed only to check for a "message" key; its content is not shown to
            // the user.
            sDataObjResponse = new String(networkResponse.data);
            try
            {
                JSONObject dataObject = new JSONObject(sDataObjResponse);
                if (dataObject.has("message"))
                {
                    sMessage = ResourceUtility.getString("sessionExpired", "Session Expired");
                }
                else
                    sMessage = "Session expired";
                this.setMessage(sMessage);
            }
            catch(JSONException e)
            {
                e. printStackTrace();
            }
            this.setStatusCode(401);
        }
        else if(error instanceof NoConnectionError)
        {
            sMessage = ResourceUtility.getString("timeOutErrorTxt",
                    " Connection TimeOut! Please check your internet connection.");
            this.setMessage(sMessage);
            this.setStatusCode(1);
        }
        else if(error instanceof TimeoutError)
        {
            sMessage = ResourceUtility.getString("timeOutErrorTxt",
                    "Connection TimeOut! " + "Please check your internet connection.");
            this.setMessage(sMessage);
            this.setStatusCode(2);
        }
    }
}
