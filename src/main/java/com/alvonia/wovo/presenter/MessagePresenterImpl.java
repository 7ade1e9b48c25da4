/*
 * Presenter for a case's message thread. It forwards view requests to MessageModel for fetching
 * and deleting messages, and to NewMessageModel for sending messages and surveys. It turns the
 * models' callbacks back into view calls, which also hide the progress bar. The list from the last
 * successful fetch is cached and supplies the case fields for each outgoing message, so a fetch
 * must succeed before sendMessage can work. onError records which call failed, and
 * retryNetworkForMessage uses that record, plus the case id and rating saved by submitSurvey, to
 * repeat the call.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.view.View;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.MessageActivity;
import com.alvonia.wovo.model.MessageModel;
import com.alvonia.wovo.model.NewMessageModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IMessageView;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePresenterImpl implements IMessagePresenter {
    private MessageModel messageModel;
    private NewMessageModel newMessageModel;
    private IMessageView iMessageView;
    /**
     * Null until onSuccess runs; sendMessage copies the case fields from item 1 of this list.
     */
    private List<MessageModel> listMessageModel;
    /**
     * Call type of the latest onError; retryNetworkForMessage branches on it and does nothing
     * while it is null.
     */
    private NewMessageModel.NETWORK_CALL_TYPE type;
    /**
     * caseID and rating hold the arguments of the last submitSurvey, so a retry resubmits the same
     * survey.
     */
    private int caseID;
    private boolean rating;

    /**
     * The caseID argument goes only to the fetch model; the caseID field is written only by
     * submitSurvey.
     */
    public MessagePresenterImpl(IMessageView iMessageView, int caseID) {
        this.iMessageView = iMessageView;
        messageModel = new MessageModel(this);
        messageModel.setCaseId(caseID);
        newMessageModel = new NewMessageModel(this);
    }

    /**
     * Refetches without first showing the progress bar, unlike getMessages.
     */
    void getLatestMessage()
    {
        messageModel.getMessages();
    }

    @Override
    public void onFailure(String t) {
        iMessageView.setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess(List<MessageModel> listMessageModel) {
        this.listMessageModel = listMessageModel;
        iMessageView.onSuccess(listMessageModel);
        iMessageView.setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void getCaseID() {
        iMessageView.getCaseID();
    }

    @Override
    public void getMessages() {
        iMessageView.setProgressBarVisibility(View.VISIBLE);
        messageModel.getMessages();
    }

    @Override
    public void sendMessage(String message,JSONArray arr) {

        // Sends when the trimmed text is non-empty or the attachment array has items. For example,
        // "  " with one attachment sends empty text, while blank text with an empty array goes to
        // onEmptyMessage.
        if (!message.trim().isEmpty() && message != null || arr.length() != 0) {
            try {
                newMessageModel.setMessageText(message.trim());
                // The case fields are copied from the item at index 1, the first message; index 0
                // is the header row, which holds only the case id and status. Before a thread has
                // loaded this throws, and the catch below reports the failure to the view.
                newMessageModel.setCaseId(listMessageModel.get(1).getCaseId());
                newMessageModel.setMessageTypeId(listMessageModel.get(1).getMessageTypeId());

                newMessageModel.setCompanyID(listMessageModel.get(1).getCompanyId());
                newMessageModel.setWhere(listMessageModel.get(1).getWhere());
                newMessageModel.setWhen(listMessageModel.get(1).getWhen());
                newMessageModel.setPicCategoryId(listMessageModel.get(1).getPicCategoryId());
                newMessageModel.setAttachArray(arr);
                newMessageModel.submitMessageAPI();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while copying fields or submitting ends here and is shown as a
                // SUBMIT_MESSAGE server error; type is not updated, since onError is not involved.
                iMessageView.onServerError(NewMessageModel.NETWORK_CALL_TYPE.SUBMIT_MESSAGE);
                iMessageView.setProgressBarVisibility(View.INVISIBLE);
            }
        } else {
            iMessageView.onEmptyMessage();
        }
    }


    @Override
    public void onSuccessSubmitMessage() {
        iMessageView.refreshMessage();
        iMessageView.setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onErrorSubmitMessage() {

    }

    @Override
    public void onError(String message, int error, NewMessageModel.NETWORK_CALL_TYPE message_call_type) {
        // Recorded before dispatch so retryNetworkForMessage repeats the same request.
        type = message_call_type;

        // 401 means the session expired; 500 and any code not matched below show the server error
        // for the call type.
        if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
            iMessageView.sessionExpiredError(ResourceUtility.getString("sessionExpired","Session Expired"));
        }else if(error == HttpURLConnection.HTTP_INTERNAL_ERROR){
            iMessageView.onServerError(message_call_type);
        }else if(error == 1) {
            // 1 signals a failed network connection
            iMessageView.onConnectionFailedError(message);
        }else {
            iMessageView.onServerError(message_call_type);
        }
        iMessageView.setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void submitSurvey(int caseID, boolean isOn) {
        this.caseID = caseID;
        this.rating = isOn;
        iMessageView.setProgressBarVisibility(View.VISIBLE);
        newMessageModel.submitSurvey(caseID, isOn);
    }

    @Override
    public void surveySubmitSuccesful() {
        iMessageView.setProgressBarVisibility(View.INVISIBLE);
        iMessageView.onSubmitSurveySuccess(true);
    }

    @Override
    public void surveySubmitUnsuccesful(String error) {
        iMessageView.setProgressBarVisibility(View.INVISIBLE);
        iMessageView.onSubmitSurveySuccess(false);
    }

    @Override
    public void onSessionExpiredShow(Context context, String message) {
        new DialogUtility().onRelogin(context, message, ResourceUtility.getString("Error","Error"));
    }

    @Override
    public void onConnectionFailedError(MessageActivity messageActivity, String message) {
        new DialogUtility().onNetworkFailed(MessagePresenterImpl.this, messageActivity, message);
    }

    @Override
    public void retryNetworkForMessage() {
        // A survey retry goes back through submitSurvey, which shows the progress bar again;
        // message and fetch retries call the models directly.
        if (type == NewMessageModel.NETWORK_CALL_TYPE.SUBMIT_SURVEY) {
            submitSurvey(caseID, rating);
        }
        else if (type == NewMessageModel.NETWORK_CALL_TYPE.SUBMIT_MESSAGE){
            // Resends the text, case fields and attachments still held by newMessageModel from the
            // failed send.
            newMessageModel.submitMessageAPI();
        }
        else if (type == NewMessageModel.NETWORK_CALL_TYPE.GET_MESSAGES_FOR_CASE){
            messageModel.getMessages();
        }
    }

    @Override
    public void onMessageSubmitOoServiceHours(int serviceHrId, String serviceHrStart, String serviceHrEnd) {
        // The service-hour arguments are unused; the view just reloads the thread, as after a
        // normal send.
        iMessageView.refreshMessage();
        iMessageView.setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void deleteMessagesFromApp(JSONArray arrMesIds, int caseId) {

        // Builds a body like {"caseId": 12, "messageIds": [3, 4]}; a failed put is logged and the
        // object is still sent.
        JSONObject jsonObjResult = new JSONObject();
        try {
            jsonObjResult.put("caseId",caseId);
            jsonObjResult.put("messageIds",arrMesIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        messageModel.callMessageDeleteAPI(jsonObjResult, WovoApplication.getInstance().getContext());
    }
}
