/*
 * Holds one support case row (name, status, priority, read flag and nested messages) and also acts
 * as the loader that fetches and deletes cases through the shared Volley request queue, reporting
 * to a GetConnectMainDataPresenterImpl. getCaseList sends a GET and turns the JSON array reply
 * into fresh instances of this same class, each with a caseMessages array, then hands the whole
 * list to the presenter through setData. callCaseDeleteAPI posts a JSON body and reports only
 * failures. Both requests take their headers and retry policy from NetworkUtils and map HTTP and
 * connection failures to a message text plus a numeric code passed to the presenter's onError.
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.GetConnectMainDataPresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectMainViewModel {
    /**
     * Nothing in getCaseList sets this flag, so it is false on every fetched case until set
     * locally.
     */
    private boolean toDelete;
    private String caseName;
    private String caseStatusText;
    private String priorityText;

    /**
     * Kept as an int, not a boolean; getCaseList stores 1 when the server omits isRead.
     */
    private int isRead;
    private String caseType;
    private String created;
    private int caseId;

    public String getCaseType() {
        return caseType;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getCaseStatusText() {
        return caseStatusText;
    }

    public void setCaseStatusText(String caseStatusText) {
        this.caseStatusText = caseStatusText;
    }

    public String getPriorityText() {
        return priorityText;
    }

    public void setPriorityText(String priorityText) {
        this.priorityText = priorityText;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public caseMessages[] getCaseMessages() {
        return case_Messages;
    }

    public void setCaseMessages(caseMessages[] case_Messages) {
        this.case_Messages = case_Messages;
    }

    /**
     * Filled by getCaseList with one entry per element of the case's caseMessages JSON array; an
     * empty JSON array gives a zero-length array, not null.
     */
    private caseMessages[] case_Messages;
    private boolean isSurveyDone;

    public boolean isSurveyDone() {
        return isSurveyDone;
    }

    public void setSurveyDone(boolean surveyDone) {
        isSurveyDone = surveyDone;
    }

    public void setCaseRating(boolean caseRating) {
        this.caseRating = caseRating;
    }

    public boolean getCaseRating() {
        return caseRating;
    }

    /**
     * getCaseList only ever sets this to true; a false, missing or non-boolean caseRating leaves
     * the default false.
     */
    private boolean caseRating;

    private int caseStatusId;


    public int getCaseStatusId() {
        return caseStatusId;
    }

    public void setCaseStatusId(int caseStatusId) {
        this.caseStatusId = caseStatusId;
    }

    /**
     * Bag of public fields; being a non-static inner class, each instance can only be created
     * through an enclosing ConnectMainViewModel.
     */
    public class caseSurveyServiceModel {
        public int id;
        public int caseId;
        public boolean rating;
        public int userId;
        public String ratingDate;
    }

    /**
     * Returns the caseId value stored by setCaseID.
     */
    public int getCaseIDType() {
        return caseId;
    }

    public void setCaseID(int caseId) {
        this.caseId = caseId;
    }

    /**
     * One message inside a case. As a non-static inner class created from inside getCaseList's
     * listener, each instance's enclosing object is the loader that ran the request, not the case
     * object con that ends up holding it.
     */
    public class caseMessages {

        public int id;
        public int companyId;
        public String companyName;
        public int createdBy;
        public int messageTypeId;
        public int caseId;
        public String messageTypeName;
        public int picCategoryId;
        public String picCategoryName;
        public String when;
        public String where;
        public String messageText;
        public String created;
        public String age;
        public int attachmentId;
        public int parentId;
        /**
         * Raw caseAttachments array kept as JSON; stays null when the message has no
         * caseAttachments key.
         */
        public JSONArray attachArray;

        public JSONArray getAttachArray() {
            return attachArray;
        }

        public void setAttachArray(JSONArray attachArray) {
            this.attachArray = attachArray;
        }

    }

    /**
     * Public field that is also exposed through isFavourite and setFavourite; parsing never sets
     * it, so fetched cases start false.
     */
    public boolean isFavourite = false;
    private static final String LOG_TAG = ConnectMainViewModel.class.getSimpleName();
    /**
     * Receiver of every result and error; only the one-argument constructor sets it, so instances
     * built by getCaseList or the no-argument constructor hold null here.
     */
    private GetConnectMainDataPresenterImpl connectMainDataPresenter;

    public ConnectMainViewModel() {

    }

    /**
     * getCaseList, callCaseDeleteAPI and setData all call the presenter, so requests must be
     * issued from an instance built with this constructor.
     */
    public ConnectMainViewModel(GetConnectMainDataPresenterImpl connectMainDataPresenter) {
        this.connectMainDataPresenter = connectMainDataPresenter;
    }

    /**
     * Queues an authenticated GET to api/Connect/GetCase and returns at once; Volley later calls
     * the listener with the body text, which must be a JSON array of case objects.
     */
    public void getCaseList(final Context context) {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final ArrayList<ConnectMainViewModel> connectMainViewModels = new ArrayList<>();
        StringRequest stringRequest;

        final String url = Config.WOVO_API + "api/Connect/GetCase";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        Logger.log(LOG_TAG, url + " : end : url");

                        response.toString();
                        try {
                            ConnectMainViewModel con;
                            // The whole array is parsed before anything is delivered: if, say, the
                            // third of five cases lacks priorityText, getString throws, the two
                            // cases already built are dropped and onError("Error", 0) is sent
                            // instead.
                            JSONArray jsonArray = new JSONArray(response.toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final JSONObject model = jsonArray.getJSONObject(i);
                                con = new ConnectMainViewModel();
                                final String cases = "caseMessages";
                                // The array is sized from the case's caseMessages array, so that
                                // key is required; when it is absent getJSONArray throws and the
                                // whole load fails.
                                caseMessages[] cm = new caseMessages[model.getJSONArray(cases).length()];
                                con.setCaseID(model.getInt("caseId"));
                                con.setCaseName(model.getString("name"));
                                con.setCaseStatusText(model.getString("caseStatusText"));
                                con.setCaseStatusId(model.getInt("caseStatusId"));
                                // The default of 1 applies only when isRead is absent; a case with
                                // no isRead stores 1, while isRead:0 stores 0.
                                int isRead = 1;
                                if (model.has("isRead")) {
                                    isRead = model.getInt("isRead");
                                }
                                con.setIsRead(isRead);
                                con.setPriorityText(model.getString("priorityText"));
                                final String messageTypeName = "messageTypeName";
                                if (model.has(messageTypeName)) {
                                    con.setCaseType(model.getString(messageTypeName));
                                }
                                final String created = "created";
                                if (model.has(created)) {
                                    con.setCreated(model.getString(created));
                                }

                                final String casesRating = "caseRating";
                                if (model.has(casesRating)) {
                                    // optBoolean screens the value first, so the stricter
                                    // getBoolean only runs on something that already reads as true
                                    // and cannot throw here.
                                    if (model.optBoolean(casesRating, false)) {
                                        con.setCaseRating(model.getBoolean(casesRating));
                                    }
                                }

                                for (int j = 0; j < model.getJSONArray(cases).length(); j++) {
                                    cm[j] = new caseMessages();
                                    JSONObject cmdl = model.getJSONArray(cases).getJSONObject(j);
                                    cm[j].id = (cmdl.getInt("id"));
                                    cm[j].companyId = (cmdl.getInt("companyId"));
                                    cm[j].companyName = (cmdl.getString("companyName"));
                                    cm[j].createdBy = (cmdl.getInt("createdBy"));
                                    cm[j].messageTypeId = (cmdl.getInt("messageTypeId"));
                                    cm[j].messageTypeName = (cmdl.getString(messageTypeName));
                                    cm[j].picCategoryId = (model.getInt("picCategoryId"));
                                    cm[j].picCategoryName = (model.getString("picCategoryName"));
                                    cm[j].when = (cmdl.getString("when"));
                                    cm[j].where = (cmdl.getString("where"));
                                    cm[j].messageText = (cmdl.getString("messageText"));
                                    cm[j].created = (cmdl.getString(created));
                                    String age = "age";
                                    cm[j].age = cmdl.getString(age);

                                    String attachmentId = "attachmentId";
                                    // isNull is true both for a JSON null and for a missing key,
                                    // so either maps to -1; attachmentId:null gives -1,
                                    // attachmentId:42 gives 42.
                                    cm[j].attachmentId = cmdl.isNull(attachmentId) ? -1 : cmdl.getInt(attachmentId);
                                    final String parentId = "parentId";
                                    cm[j].parentId = cmdl.isNull(parentId) ? -1 : cmdl.getInt(parentId);
                                    final String caseIdStr = "caseId";
                                    cm[j].caseId = cmdl.isNull(caseIdStr) ? -1 : cmdl.getInt(caseIdStr);

                                    String attachArray = "caseAttachments";
                                    if (cmdl.has(attachArray)) {
                                        cm[j].setAttachArray(cmdl.getJSONArray(attachArray));
                                    }
                                }
                                con.setCaseMessages(cm);
                                // Read with getBoolean, so a case without isSurveyDone throws and
                                // fails the whole load.
                                con.setSurveyDone(model.getBoolean("isSurveyDone"));
                                connectMainViewModels.add(con);
                            }
                            // Reached only after every case has parsed; the presenter receives the
                            // complete list in a single call.
                            setData(connectMainViewModels);
                        } catch (JSONException e) {
                            connectMainDataPresenter.onError("Error", 0);
                            e.printStackTrace();
                        } catch (Exception e) {
                            connectMainDataPresenter.onError("Error", 0);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.log(LOG_TAG, url + " : error : url");

                // Authorization errors that NetworkUtils reports as handled end here without an
                // onError call, so the presenter is not notified of them.
                if (NetworkUtils.isHandledAuthorizationError(error, context)) {
                    return;
                }
                // Defaults: if no branch below matches, for example a 404 reply, onError receives
                // an empty text and code 0.
                String messageText = "";
                int errorCode = 0;
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // A 400 set here survives the chain below because a 400 reply fails both the
                    // 500 and the 401 tests.
                    if (response.statusCode == 400) {
                        messageText = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                        errorCode = 400;
                    }
                }
                // The negated test reads as response != null && statusCode == 500.
                if (!(response == null || response.statusCode != 500)) {
                    messageText = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    errorCode = 500;
                } else if (!(response == null || response.statusCode != 401)) {
                    // The 401 body is parsed only to see whether it has a message key; either way
                    // the text is a session-expired message, and if the body is not JSON the text
                    // stays empty while the code is still 401.
                    String resultResponse = new String(response.data);
                    try {
                        JSONObject result = new JSONObject(resultResponse);
                        if (result.has("message")) {
                            messageText = ResourceUtility.getString("sessionExpired", "Session Expired");
                        } else {
                            messageText = "Session Expired";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    errorCode = 401;
                } else if (error instanceof NoConnectionError) {
                    messageText = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                    errorCode = 1;
                } else if (error instanceof TimeoutError) {
                    messageText = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                    errorCode = 2;
                }
                connectMainDataPresenter.onError(messageText, errorCode);
            }
        }
        ) {
            // Form content type declared for a GET that carries no body.
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            ;

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return NetworkUtils.getHeaders();
            }

        };
        stringRequest = jsonArrayRequest;

        // Retry policy is shared with callCaseDeleteAPI through NetworkUtils.getHttpRetryPolicy.
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        // Adding request to request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the given JSON object to api/Connect/DeleteCases; a null caseMessage sends no body.
     * Success is not passed to the presenter; only failures reach onError.
     */
    public void callCaseDeleteAPI(final JSONObject caseMessage, final Context context) {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();


        // Serialized once when the request is built, so later changes to caseMessage do not alter
        // what is sent.
        final String requestBody = caseMessage == null ? null : caseMessage.toString();
        final String url = Config.WOVO_API + "api/Connect/DeleteCases";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                response.toString();
            }
        }, new Response.ErrorListener() {

            // Same status mapping as in getCaseList but without the NetworkUtils authorization
            // check, so a 401 reply always reaches onError with code 401.
            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.log(LOG_TAG, url + " : error : url");
                String messageText = "";
                int errorCode = 0;
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 400) {
                        messageText = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                        errorCode = 400;
                    }
                }
                if (!(response == null || response.statusCode != 500)) {
                    messageText = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    errorCode = 500;
                } else if (!(response == null || response.statusCode != 401)) {
                    String resultResponse = new String(response.data);
                    try {
                        JSONObject result = new JSONObject(resultResponse);
                        if (result.has("message")) {
                            messageText = ResourceUtility.getString("sessionExpired", "Session Expired");
                        } else {
                            messageText = "Session Expired";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    errorCode = 401;
                } else if (error instanceof NoConnectionError) {
                    messageText = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                    errorCode = 1;
                } else if (error instanceof TimeoutError) {
                    messageText = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                    errorCode = 2;
                }
                connectMainDataPresenter.onError(messageText, errorCode);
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

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes();
                } catch (Exception uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        jsonArrayRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Forwards the list with the fixed first argument 1; getCaseList's listener calls it once
     * every case has parsed.
     */
    public void setData(ArrayList<ConnectMainViewModel> connectMainViewModel) {
        connectMainDataPresenter.onLoadCompleted(1, connectMainViewModel);
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }
}
