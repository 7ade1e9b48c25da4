/*
 * Callbacks for a message thread that deliver MessageModel lists, report server, connection,
 * session and empty-message errors, confirm survey submission, and handle deletion.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.MessageModel;
import com.alvonia.wovo.model.NewMessageModel;

import java.util.List;

import org.json.JSONArray;

public interface IMessageView {
    void setProgressBarVisibility(int visibility);

    void onSuccess(List<MessageModel> loginResponseModel);

    /**
     * The failing request is identified by a NewMessageModel.NETWORK_CALL_TYPE value, so one
     * callback serves several request kinds.
     */
    void onServerError(NewMessageModel.NETWORK_CALL_TYPE type);

    void onConnectionFailedError(String errorMessage);

    void getCaseID();

    void onEmptyMessage();

    void onFailure(String message);

    void sessionExpiredError(String message);

    void onSubmitSurveySuccess(boolean customMessage);

    void setDeleteButton(boolean customMessage);

    void refreshMessage();

    /**
     * The messages to delete are passed as a JSONArray.
     */
    void callMessageDeleteAPI(JSONArray jsonArray);
}
