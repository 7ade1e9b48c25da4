/*
 * Declares the conversation screen presenter. It loads messages, sends text with attached files,
 * deletes messages, submits surveys and handles out-of-service-hours submissions, with success,
 * failure, session-expiry and connection-failure callbacks.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

import com.alvonia.wovo.activities.MessageActivity;
import com.alvonia.wovo.model.MessageModel;
import com.alvonia.wovo.model.NewMessageModel;

import java.util.List;

import org.json.JSONArray;

public interface IMessagePresenter {
    void onSuccess(List<MessageModel> messages);
    void onFailure(String errorMessage);
    void getMessages();
    void getCaseID();
    /**
     * Selected attachments are passed as a JSONArray alongside the text.
     */
    void sendMessage(String messageContent, JSONArray selectedFile);
    /**
     * selectedCaseId names the case whose messages are removed.
     */
    void deleteMessagesFromApp(JSONArray messagesToDelete,int selectedCaseId);

    void onSessionExpiredShow(Context context, String responseString);

    void retryNetworkForMessage();

    void onConnectionFailedError(MessageActivity message, String responseString);

    void submitSurvey(int statusID, boolean isReport);

    void onMessageSubmitOoServiceHours(int messageTypeId, String messageId, String priorityId);
    void onSuccessSubmitMessage();

    void onErrorSubmitMessage();
    /**
     * The call-type argument reuses NewMessageModel.NETWORK_CALL_TYPE to identify the failed
     * request.
     */
    void onError(String messageError, int errorCode, NewMessageModel.NETWORK_CALL_TYPE message);

    void surveySubmitSuccesful();
    /**
     * Failure carries a contact JSON string, not an error message.
     */
    void surveySubmitUnsuccesful(String contactJsonString);
}
