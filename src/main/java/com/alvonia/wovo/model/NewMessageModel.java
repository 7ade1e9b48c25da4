/*
 * Builds the network requests for the message screen, sends them through a shared Volley queue and
 * reports each result to a presenter. Setters collect the fields of a new message, which
 * submitMessageAPI turns into one JSON POST. Message types and PIC categories are read from
 * StorageUtils first, and are fetched and cached only when that cache is empty. Both FAQ requests
 * parse their replies with getFAQModel. The error listener of every request calls onVolleyError,
 * and the constructor used decides which presenter is non-null and so which callbacks fire.
 */
package com.alvonia.wovo.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.IMessagePresenter;
import com.alvonia.wovo.presenter.INewMessagePresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageModel {

    /**
     * Application context taken from the application singleton in both constructors; it is used
     * only to reach the shared request queue.
     */
    private Context context;
    private static final String LOG_TAG = "NewMessageModel";

    /**
     * Free-text message fields. Any that are null when submitMessageAPI runs are left out of the
     * JSON body, because org.json's put with a null value removes the key.
     */
    private String when,where,messageText;

    /**
     * Ids sent with a new message. In picCategoryId, -1 stands for no category (see
     * submitMessageAPI).
     */
    private int companyId,messageTypeId,picCategoryId;

    /**
     * Sent under the key isShowMyDetails in the submitted message.
     */
    private boolean isShareDetails;

    /**
     * Sent by submitMessageAPI only when the instance was built with an IMessagePresenter. It
     * stays 0 if setCaseId is never called.
     */
    private int caseId;

    public JSONArray getAttachArray() {
        return attachArray;
    }

    public void setAttachArray(JSONArray attachArray) {
        this.attachArray = attachArray;
    }

    /**
     * Attachment list sent as caseAttachments. The setter stores the reference as given, without
     * copying it.
     */
    private JSONArray attachArray;


    private String  messageTypeName,picCategoryName;


    /**
     * Set only by the first constructor and null otherwise. The message-type, PIC and FAQ methods
     * call it without a null check, so they need an instance built with an INewMessagePresenter.
     */
    private INewMessagePresenter presenter;

    /**
     * Set only by the second constructor. submitSurvey calls it without a check, and when it is
     * set, submitMessageAPI adds caseId to the body.
     */
    private IMessagePresenter messagePresenter;


    public void setShareDetails(boolean isShareDetails) {
        this.isShareDetails = isShareDetails;
    }

    public boolean getShareDetails() {
        return this.isShareDetails;
    }

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public String getMessageTypeName() {
        return messageTypeName;
    }

    public void setMessageTypeName(String messageTypeName) {
        this.messageTypeName = messageTypeName;
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public String getPicCategoryName() {
        return picCategoryName;
    }

    public void setPicCategoryName(String picCategoryName) {
        this.picCategoryName = picCategoryName;
    }

    public int getPicCategoryId() {
        return picCategoryId;
    }

    public void setPicCategoryId(int picCategoryId) {
        this.picCategoryId = picCategoryId;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setCompanyID(int company){
        companyId = company;
    }
    public int getCompanyID(){
        return companyId;
    }
    /**
     * Leaves messagePresenter null, so results and errors go only to this presenter.
     */
    public NewMessageModel(INewMessagePresenter presenter){
        this.presenter = presenter;
        context = WovoApplication.getInstance().getContext();
    }
    /**
     * Leaves presenter null, so only the IMessagePresenter callbacks fire for this instance.
     */
    public NewMessageModel(IMessagePresenter presenter){
        this.messagePresenter = presenter;
        context = WovoApplication.getInstance().getContext();
    }
    /**
     * Delivers a map of message types to presenter.onSuccessMessageType. It comes either at once
     * from the StorageUtils cache or after a GET whose flat JSON object becomes the map and
     * refills that cache. An empty cached map counts as missing and triggers a fetch.
     */
    public void getMessageTypes(){

        HashMap<String,String> messageTypeMap = StorageUtils.getInstance().getMessageTypes();

        // Use the cached message types when available
        if (messageTypeMap != null && messageTypeMap.size() > 0){
            presenter.onSuccessMessageType(messageTypeMap);
        }else {

            RequestQueue rq = WFCVolleyRequest.getInstance(context).getRequestQueue();

            final String url = Config.WOVO_API + "api/Connect/GetAllMessageType";

            Logger.log(LOG_TAG, url + " : start : url");

            StringRequest sr = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String resp) {
                            Logger.log(LOG_TAG, url + " : end : url");
                            HashMap<String,String> messageTypeMap = new HashMap<String, String>();

                            try {


                                JSONObject responseObject = new JSONObject(resp);

                                Iterator<?> keys = responseObject.keys();

                                while(keys.hasNext() ) {
                                    String key = (String) keys.next();
                                    // Each top-level key becomes a map key, and its value is cast
                                    // to String. A reply like {"3":"X"} gives 3 mapped to X. A
                                    // numeric or nested value throws ClassCastException, which the
                                    // catch below turns into an error callback.
                                    messageTypeMap.put(key, (String) responseObject.get(key));
                                }



                                // Cached before the presenter is told, so the next call takes the
                                // cached path above. A failed parse never reaches this line, so a
                                // partial map is never stored.
                                StorageUtils.getInstance().setMessageTypes(messageTypeMap);

                                presenter.onSuccessMessageType(messageTypeMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Error type 0 here means the reply could not be parsed; HTTP and
                                // connection failures go through onVolleyError instead.
                                presenter.onError(ResourceUtility.getString("Error", "Error"), 0, NETWORK_CALL_TYPE.GET_MESSAGE_TYPE);

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    Logger.log(LOG_TAG, url + " : error : url");
                    onVolleyError(err, NETWORK_CALL_TYPE.GET_MESSAGE_TYPE);
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getHeaders();
                }
            };

            // Timeout and retry count come from NetworkUtils, so every request here retries the
            // same way. A TimeoutError reaches onVolleyError only after the retries it allows are
            // used up.
            sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

            // Queued asynchronously. The listeners above run later on the main thread, after this
            // method has returned.
            rq.add(sr);

        }
    }

    /**
     * Follows the same cache-then-fetch flow as getMessageTypes, but for PIC categories, with its
     * own StorageUtils entry and the onSuccessPICType callback. Its parse failure reports the
     * generic error text rather than "Error".
     */
    public void getPIC(){

        HashMap<String,String> messagePicMap = StorageUtils.getInstance().getMessagePICTypes();

        // Use the cached PIC categories when available
        if (messagePicMap != null && messagePicMap.size() > 0){
            presenter.onSuccessPICType(messagePicMap);
        }else {

            RequestQueue rq = WFCVolleyRequest.getInstance(context).getRequestQueue();

            final String url = Config.WOVO_API + "api/Connect/GetPICCategory";
            Logger.log(LOG_TAG, url + " : start : url");

            StringRequest sr = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String resp) {
            Logger.log(LOG_TAG, url + " : end : url");
                            HashMap<String,String> messagePICMap = new HashMap<String, String>();

                            try {

                                final String responseBody = resp.toString();
                                JSONObject responseObject = new JSONObject(responseBody);

                                Iterator<?> keys = responseObject.keys();

                                while(keys.hasNext() ) {
                                    String key = (String) keys.next();
                                    messagePICMap.put(key, (String) responseObject.get(key));
                                }



                                // Only a fully parsed map is stored; if any value is not a string,
                                // the catch runs before this line.
                                StorageUtils.getInstance().setMessagePICTypes(messagePICMap);

                                presenter.onSuccessPICType(messagePICMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                presenter.onError(ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request."), 0, NETWORK_CALL_TYPE.GET_PIC);

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    Logger.log(LOG_TAG, url + " : error : url");
                    onVolleyError(err, NETWORK_CALL_TYPE.GET_PIC);
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getHeaders();
                }
            };

            sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

            rq.add(sr);

        }
    }

    /**
     * Puts the values currently held by the setters into one JSON object and POSTs it, so the
     * setters must be called first. On a reply, whichever presenter exists hears of success or
     * failure.
     */
    public void submitMessageAPI(){

        RequestQueue rq = WFCVolleyRequest.getInstance(context).getRequestQueue();


        JSONObject postObject = new JSONObject();

        try {
            postObject.put("companyId",companyId);
            postObject.put("messageTypeId", messageTypeId);

            // -1 means no PIC category was chosen
            Object picObj = picCategoryId == -1? "null" : picCategoryId;
            // For -1 the value is the text "null", which is a JSON string rather than JSON null.
            // Any other id is sent as a number.
            postObject.put("picCategoryId", picObj);
            postObject.put("when", when);

            postObject.put("where",where);
            postObject.put("messageText",messageText);
            postObject.put("isShowMyDetails", isShareDetails);

            // If setAttachArray was never called, attachArray is null and the caseAttachments key
            // is left out of the body.
            postObject.put("caseAttachments",attachArray);

            // caseId is added only for instances built with an IMessagePresenter, so a new-message
            // instance never sends it.
            if (messagePresenter != null){

                postObject.put("caseId", caseId);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getBody reads this object when Volley sends the request, so the JSON text is produced at
        // send time on the network thread, not here.
        final JSONObject finalPostObject = postObject;
        final String url = Config.WOVO_API + "api/Connect/CreateMessageFromApp";
        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        try {
                            Logger.log(LOG_TAG, url + " : end : url");

                            final String responseBody = resp.toString();
                            JSONObject responseObject = new JSONObject(responseBody);
                            // The value is thrown away. The call only makes a reply without a
                            // usable caseId throw, which sends it down the error path below.
                            responseObject.getInt("caseId");
                            String message = responseObject.getString("thankyouMesage");
                            // Each presenter field is checked, and only the one set by the
                            // constructor is non-null.
                            if (presenter != null){
                                presenter.onMessageSubmitSuccess(message);
                            }
                            if (messagePresenter != null){
                                messagePresenter.onSuccessSubmitMessage();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();


                                if (presenter != null) {
                                    presenter.onError(ResourceUtility.getString("Error", "Error"), 0, NETWORK_CALL_TYPE.SUBMIT_MESSAGE);
                                }

                            if (messagePresenter != null){
                                messagePresenter.onErrorSubmitMessage();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(err, NETWORK_CALL_TYPE.SUBMIT_MESSAGE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes() with no charset uses the platform default, which on Android is
                // UTF-8.
                String httpPostBody = finalPostObject.toString();
                return  httpPostBody.getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };

        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        rq.add(sr);

    }

    /**
     * Fetches the FAQ list for a company code by POST, with the code in the query string and no
     * body, and passes the parsed array to onSuccessCompanyFAQs. The code is added to the URL as
     * is, so it must already be URL-safe.
     */
    public void getCompanyFAQ(String code){

        RequestQueue rq = WFCVolleyRequest.getInstance(context).getRequestQueue();

        final String url = Config.WOVO_API + "api/FAQ/GetAllFAQ?CompanyCode="+code;

        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        try {

                            final String responseBody = resp.toString();
                            JSONArray responseObject = new JSONArray(responseBody);
                            FAQModel[] companyFAQs = getFAQModel(responseObject);
                            presenter.onSuccessCompanyFAQs(companyFAQs);

                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.onError(ResourceUtility.getString("Error", "Error"), 0, NETWORK_CALL_TYPE.GET_FAQ);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                onVolleyError(err, NETWORK_CALL_TYPE.GET_FAQ);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike the other requests here, the headers are built in place from Config.TOKEN
                // rather than taken from NetworkUtils.getHeaders, and they add a versioned accept
                // value.
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + Config.TOKEN);
                headers.put("accept", "text/plain;v=1.0");


                return headers;
            }
        };

        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        rq.add(sr);
    }

    /**
     * Turns an array of objects with question, answer and faqId into FAQModel instances in the
     * same order; an empty array gives a zero-length result. A JSONException stops the loop, but
     * the array is still returned at full length. For three items where the second lacks answer,
     * index 0 is complete, index 1 has only its question set, and index 2 is null, so callers may
     * meet null slots.
     */
    private FAQModel[] getFAQModel(JSONArray responseArray){
        FAQModel[] companyFAQs = new FAQModel[responseArray.length()];
        try{
            for(int i=0; i<responseArray.length(); i++)
            {
                companyFAQs[i] = new FAQModel();

                JSONObject pnObj = responseArray.getJSONObject(i);
                companyFAQs[i].setQuestion(pnObj.getString("question"));
                companyFAQs[i].setAnswer(pnObj.getString("answer"));
                companyFAQs[i].setFaqId(pnObj.getInt("faqId"));

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return companyFAQs;
    }

    /**
     * Sends a case rating as GET path segments, id first and then true or false: id 12 with is
     * true gives RateACase/12/true. The reply body is ignored, so any 2xx reply counts as success.
     * This needs an instance built with an IMessagePresenter.
     */
    public void submitSurvey(int id, boolean is){

        RequestQueue rq = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API + "api/Connect/RateACase/"+id+"/"+is;

        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest sr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Logger.log(LOG_TAG, url + " : end : url");

                            messagePresenter.surveySubmitSuccesful();

                        } catch (Exception e) {
                            e.printStackTrace();
                            messagePresenter.surveySubmitUnsuccesful(ResourceUtility.getString("Error", "Error"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(error, NETWORK_CALL_TYPE.SUBMIT_SURVEY);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };

        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        rq.add(sr);
    }

    /**
     * Searches FAQs by tag text for a company id. Both values go into the URL path, the search
     * text first and the id second.
     */
    public void getCompanyFAQbyTag(int coId, String search){

        RequestQueue rq = WFCVolleyRequest.getInstance(context).getRequestQueue();

        try {
            // Encode the search text as a single path segment
            search = URLEncoder.encode(search, "UTF-8").replace("+","%20");
        }catch (Exception e){
            e.printStackTrace();
        }

        // URLEncoder writes + for a space, which a path does not decode back to a space, hence the
        // %20 swap above: "fire exit" becomes "fire%20exit". A slash in the text becomes %2F, so
        // it stays inside one segment. If encode throws, as it does for a null search, the raw
        // value is used, and null appears in the URL as the text null.
        final String url = Config.WOVO_API + "api/FAQ/GetFAQBasedOnTagSearch/"+search+"/"+coId;

        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest sr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        try {

                            Logger.log(LOG_TAG, url + " : end : url");

                            final String responseBody = resp.toString();
                            JSONArray responseObject = new JSONArray(responseBody);
                            FAQModel[] companyFAQs = getFAQModel(responseObject);
                            presenter.onSuccessCompanyFAQsByTAG(companyFAQs);


                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.onError(ResourceUtility.getString("Error", "Error"), 0, NETWORK_CALL_TYPE.GET_FAQ_BY_TAG);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(err, NETWORK_CALL_TYPE.GET_FAQ_BY_TAG);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };

        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        rq.add(sr);


    }

    /**
     * Maps a Volley failure to a message and a numeric type and sends both to whichever presenter
     * exists. Status 400 or 500 gives that number and the generic message, and 401 gives 401 and a
     * session-expired text. Otherwise a NoConnectionError gives 1 and a TimeoutError gives 2. Any
     * other failure, such as a 404 reply, gives type 0 with an empty message.
     */
    void onVolleyError(VolleyError err, NETWORK_CALL_TYPE type){
        String errorMessage = "";
        int errorType = 0;
        // Null when no HTTP reply arrived, as with connection failures and timeouts, which is why
        // every status check tests it first.
        NetworkResponse networkResponse = err.networkResponse;
        if(networkResponse != null && networkResponse.statusCode == 400){
            errorType = 400;
            errorMessage = ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request.");
        }
        else if(networkResponse != null && networkResponse.statusCode == 500){
            errorType = 500;
            errorMessage = ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request.");
        }

        else if(networkResponse != null && networkResponse.statusCode == 401){
            errorType = 401;
            String body = new String(networkResponse.data);
            String ERROR_MESSAGE = "Session expired";
            // If the 401 body is not JSON, parsing fails and errorMessage stays empty while
            // errorType is still 401. A JSON body with a message key gives the localized
            // session-expired string; one without that key gives the fixed ERROR_MESSAGE text.
            try {
                JSONObject obj = new JSONObject(body);
                if (obj.has("message"))
                    errorMessage = ResourceUtility.getString("sessionExpired", "Session Expired");
                else
                    errorMessage = ERROR_MESSAGE;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if(err instanceof NoConnectionError)
        {
            // Type 1 reuses the timeout text, so only errorType tells a lost connection apart from
            // a timeout.
            errorType = 1;
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
        }
        else if(err instanceof TimeoutError)
        {
            errorType = 2;
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
        }

        // Both checks run, but each constructor sets only one presenter, so a single presenter
        // hears the error.
        if (presenter != null){
            presenter.onError(errorMessage, errorType, type);
        }
        if (messagePresenter != null){
            messagePresenter.onError(errorMessage, errorType, type);
        }



    }
    /**
     * Names the request that failed. It is passed to onError so that one error callback can tell
     * the calls apart.
     */
    public enum NETWORK_CALL_TYPE {
        GET_PIC,
        GET_MESSAGE_TYPE,
        GET_FAQ,
        SUBMIT_MESSAGE,
        SUBMIT_SURVEY,
        GET_MESSAGES_FOR_CASE,
        GET_FAQ_BY_TAG,
        CALL_TYPE_DELETE_MESSAGES
    }

}
