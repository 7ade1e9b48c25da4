/*
 * Holds one message of a case and also loads all of a case's messages from the server for a
 * presenter. An instance built with a presenter requests the case's message array. It turns
 * element zero into a case-level header entry and each element into a message entry, sorts them by
 * id and passes the list to the presenter's onSuccess. Request failures are turned into a code and
 * text by onVolleyError and sent to onError. The same instance also posts message deletions and
 * reports only their failures to the presenter.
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
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.IMessagePresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel {
    private static final String LOG_TAG = MessageModel.class.getSimpleName();
    /**
     * The first object of the message's attachment array, set by setAttachment. It stays null when
     * the message has no attachments, and getMessages uses that when it decides whether to keep an
     * entry.
     */
    private JSONObject attachObject;
    /**
     * Reused on every getMessages call and handed to onSuccess as the same object, so the
     * presenter always receives one list that is refilled in place. Only the presenter constructor
     * creates it.
     */
    private List<MessageModel> messageList;
    private String attachmentId;
    private String parentId;
    private String age;
    private int caseId;
    private int id;
    private int createdBy;
    private int companyId;
    private int messageTypeId;
    private int picCategoryId;
    private String when;
    private String where;
    private String companyName;
    private String messageTypeName;
    private String messageText;
    private String picCategoryName;
    private int caseStatusId;
    private String caseStatusText;
    private boolean isSurveyDone;
    private String created;
    /**
     * Stays false unless element zero of the response carries a non-null caseRating, and only the
     * header entry ever receives it.
     */
    private boolean caseRating;
    /**
     * Written only through setAttachmentUploadProgress and read through getUploadProgress; nothing
     * else in this class changes it.
     */
    private boolean uploadProgress = false;
    /**
     * Set only on the header entry, from isShowMyDetails, and only when the server sends that key.
     */
    private boolean sharingDetails = false;
    private boolean isDeletedFromApp = false;
    private Context context;
    private IMessagePresenter messagePresenter;

    /**
     * Leaves context, messageList and messagePresenter null, so instances built this way hold data
     * only. getMessages and both error paths need an instance from the presenter constructor.
     */
    public MessageModel(){

    }
    /**
     * Supplies the three things the network methods rely on: the application context for the
     * request queue, the list results are collected in, and the presenter that receives success
     * and error callbacks.
     */
    public MessageModel(IMessagePresenter messagePresenter){
        this.messagePresenter = messagePresenter;
        context = WovoApplication.getInstance().getContext();
        messageList = new ArrayList<>();
    }

    public boolean isDeletedFromApp() {
        return isDeletedFromApp;
    }

    public void setDeletedFromApp(boolean deletedFromApp) {
        isDeletedFromApp = deletedFromApp;
    }

    public boolean isSharingDetails() {
        return sharingDetails;
    }

    public void setSharingDetails(boolean sharingDetails) {
        this.sharingDetails = sharingDetails;
    }

    public boolean getUploadProgress() {
        return uploadProgress;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMessageTypeName() {
        return messageTypeName;
    }

    public void setMessageTypeName(String messageTypeName) {
        this.messageTypeName = messageTypeName;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getAge() {
        return age;
    }
    public String getCaseStatusText() {
        return caseStatusText;
    }

    public void setCaseStatusText(String caseStatusText) {
        this.caseStatusText = caseStatusText;
    }
    public int getCaseStatusId() {
        return caseStatusId;
    }

    public void setCaseStatusId(int caseStatusId) {
        this.caseStatusId = caseStatusId;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public boolean isSurveyDone() {
        return isSurveyDone;
    }

    public void setSurveyDone(boolean surveyDone) {
        isSurveyDone = surveyDone;
    }
    public void setAttachmentUploadProgress(boolean uploadStatus) {
        this.uploadProgress = uploadStatus;
    }

    public void setCaseRating(boolean caseRating) {
        this.caseRating = caseRating;
    }

    public boolean getCaseRating() {
        return caseRating;
    }

    /**
     * Parses the attachments JSON text and keeps only its first object. If the text is not a JSON
     * array, or the array is empty, the JSONException is printed and attachObject keeps its
     * previous value.
     */
    public void setAttachment(String caseAttachments) {
        JSONArray attachmentArray;
        try {
            attachmentArray = new JSONArray(caseAttachments);
            attachObject = attachmentArray.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public JSONObject getAttachment(){
        return attachObject;
    }

    /**
     * Sends an asynchronous GET for the current caseId, so setCaseId must be called first. The
     * result arrives later on the listener, not as a return value. For a response with messages of
     * id 7 and 5 that both have text, the presenter gets [header (id 0), 5, 7].
     */
    public void getMessages() {
        RequestQueue networkRequestQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();

        final String url = Config.WOVO_API + "api/Connect/GetMessage/" + getCaseId();
        Logger.log(LOG_TAG, url+ " : start : url");
        StringRequest jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url+ " : end : url");
                        String str = response.toString();
                        // The list is cleared in place because the presenter may still hold it
                        // from an earlier call.
                        if(!messageList.isEmpty()){
                            messageList.clear();
                        }
                        try {
                            JSONArray response_Array= new JSONArray(str);
                            MessageModel[] messageDetails = new MessageModel[response_Array.length()];
                            // The header entry carries case-level fields read from element zero
                            // rather than message content.
                            MessageModel messageModel = new MessageModel();
                            // A createdBy of -1 marks the header; the message entries take
                            // createdBy from the server.
                            messageModel.setCreatedBy(-1);
                            // Element zero must exist. For an empty array, getJSONObject(0)
                            // throws, the catch calls onFailure, and sortArrayList then still
                            // calls onSuccess with the empty list.
                            messageModel.setCaseStatusId(response_Array.getJSONObject(0).getInt("caseStatusId"));
                            messageModel.setSurveyDone(response_Array.getJSONObject(0).getBoolean("isSurveyDone"));
                            if(response_Array.getJSONObject(0).has("isShowMyDetails")){
                                messageModel.setSharingDetails(response_Array.getJSONObject(0).getBoolean("isShowMyDetails"));
                            }
                            if(response_Array.getJSONObject(0).has("caseRating")){
                                // A key that is present but JSON null is skipped, so caseRating
                                // stays false rather than throwing.
                                if(!response_Array.getJSONObject(0).isNull("caseRating")){
                                    messageModel.setCaseRating(response_Array.getJSONObject(0).getBoolean("caseRating"));
                                }
                            }
                            messageModel.setCaseId(response_Array.getJSONObject(0).getInt("caseId"));
                            messageModel.setCaseId(response_Array.getJSONObject(0).getInt("caseId"));

                            messageList.add(messageModel);
                            // Every element, element zero included, becomes a message entry. A
                            // missing required key throws and ends the loop, and entries already
                            // added stay in the list.
                            for(int i=0;i<response_Array.length();i++) {
                                JSONObject jsonObject = response_Array.getJSONObject(i);
                                messageDetails[i] = new MessageModel();
                                messageDetails[i].setCreatedBy(jsonObject.getInt("createdBy"));
                                messageDetails[i].setAge(jsonObject.getString("age"));
                                messageDetails[i].setMessageText(jsonObject.getString("messageText"));
                                messageDetails[i].setCompanyName(jsonObject.getString("companyName"));
                                messageDetails[i].setId(jsonObject.getInt("id"));
                                messageDetails[i].setCaseId(jsonObject.getInt("caseId"));
                                messageDetails[i].setMessageTypeName(jsonObject.getString("messageTypeName"));
                                messageDetails[i].setCompanyId(jsonObject.getInt("companyId"));
                                messageDetails[i].setMessageTypeId(jsonObject.getInt("messageTypeId"));
                                int picCategId;
                                // A null picCategoryId becomes -1, because getInt would throw on a
                                // JSON null.
                                if(jsonObject.isNull("picCategoryId")) {
                                    picCategId = -1;
                                } else {
                                    picCategId = jsonObject.getInt("picCategoryId");
                                }
                                messageDetails[i].setPicCategoryId(picCategId);
                                messageDetails[i].setWhen(jsonObject.getString("when"));
                                messageDetails[i].setWhere(jsonObject.getString("where"));
                                messageDetails[i].setCaseStatusId(jsonObject.getInt("caseStatusId"));
                                messageDetails[i].setCaseStatusText(jsonObject.getString("caseStatusText"));
                                messageDetails[i].setSurveyDone(jsonObject.getBoolean("isSurveyDone"));
                                messageDetails[i].setSurveyDone(jsonObject.getBoolean("isSurveyDone"));
                                // Only a non-empty array is passed on, so attachObject stays null
                                // for messages without attachments.
                                if (jsonObject.has("caseAttachments")) {
                                    JSONArray attachmentList= jsonObject.getJSONArray("caseAttachments");
                                    if(attachmentList.length() !=0){
                                        messageDetails[i].setAttachment(jsonObject.getString("caseAttachments"));
                                    }
                                }
                                // When the case is closed, the first element's text is replaced
                                // with the resolved notice before the keep-or-drop test below.
                                if(messageDetails[i].getCaseStatusId() == CaseStatus.CLOSED.value && i==0) {
                                    messageDetails[i].setMessageText(ResourceUtility.getString("caseResolvedMessage","The case has been resolved."));
                                }
                                // An entry is kept only if it has text or an attachment. An
                                // element with empty text and no attachments is dropped, although
                                // its slot in messageDetails was still filled.
                                if(!messageDetails[i].getMessageText().isEmpty() || messageDetails[i].getAttachment() != null){
                                    messageList.add(messageDetails[i]);
                                }
                            }

                        } catch (Exception e){
                            messagePresenter.onFailure("Error");
                            e.printStackTrace();
                        }
                        // Runs after both the normal and the failed parse, so onSuccess is called
                        // on every response the server delivers.
                        sortArrayList(messageList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url+ " : error : url");
                onVolleyError(error, NewMessageModel.NETWORK_CALL_TYPE.GET_MESSAGES_FOR_CASE);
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

        jsonRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        networkRequestQueue.add(jsonRequest);
    }

    /**
     * Collections.sort is stable, so entries with equal ids keep their insertion order. The
     * header's id is never set and stays 0, so it lands ahead of any message with a positive id.
     */
    private void sortArrayList(List<MessageModel> messageDetails) {
        // Sort by message id, then hand the list to the presenter
       Collections.sort(messageDetails, new Comparator<MessageModel>() {
            @Override
            public int compare(final MessageModel object1, final MessageModel object2) {
                return   object1.getId() - object2.getId();
            }
        });
        messagePresenter.onSuccess(messageDetails);

    }


    /**
     * Maps a Volley error to a code and text for the presenter: 400 and 401 for those HTTP
     * statuses, 1 for no connection, 2 for timeout. Any other error gives code 0 and empty text.
     */
    void onVolleyError(VolleyError error, NewMessageModel.NETWORK_CALL_TYPE networkCallType) {
        int networkErrorType = 0;
        String networkErrorMessage = "";
        // HTTP status checks come first, so a response with a status is classified by that status
        // before the connection and timeout checks apply.
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            networkErrorType = 400;
            networkErrorMessage = ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request.");
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            networkErrorType = 401;
            // The 401 body is read as text and parsed as JSON. If it is not JSON, the exception is
            // printed and the message stays empty while the code stays 401.
            String errorMessage = new String(error.networkResponse.data);
            try
            {
                JSONObject errorObject = new JSONObject(errorMessage);
                // A body with a message key gets the localized text; any other JSON body gets the
                // fixed English text.
                networkErrorMessage = (errorObject.has("message")) ? ResourceUtility.getString("sessionExpired","Session Expired") : "Session expired";
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else if (error instanceof NoConnectionError) {
            networkErrorType = 1;
            networkErrorMessage = ResourceUtility.getString("timeOutErrorTxt"," Connection TimeOut! Please check your internet connection.");
        } else if (error instanceof TimeoutError) {
            networkErrorType = 2;
            networkErrorMessage = ResourceUtility.getString("timeOutErrorTxt"," Connection TimeOut! Please check your internet connection.");
        }
        messagePresenter.onError(networkErrorMessage, networkErrorType, networkCallType);
    }

    /**
     * Posts the given JSON to the delete endpoint asynchronously, using the context argument for
     * the queue rather than the stored field. Errors still go through onVolleyError and so need
     * messagePresenter.
     */
    public void callMessageDeleteAPI(JSONObject jsonObject, Context context) {
        RequestQueue networkRequestQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();

        // The body is serialized once here, and getBody reuses it on each send.
        final String requestBody = (jsonObject == null) ? null : jsonObject.toString();
        final String url = Config.WOVO_API + "api/Connect/DeleteMessages";
        Logger.log(LOG_TAG, url+ " : start : url");
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url+ " : end : url");
                        response.toString();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url+ " : error : url");
                onVolleyError(error, NewMessageModel.NETWORK_CALL_TYPE.CALL_TYPE_DELETE_MESSAGES);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declared as JSON to match the body built from jsonObject, unlike the form
                // content type on the GET.
                return "application/json";
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null jsonObject sends the POST with no body.
                    return requestBody == null ? null : requestBody.getBytes();
                } catch (Exception e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        jsonRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        networkRequestQueue.add(jsonRequest);

    }

}
