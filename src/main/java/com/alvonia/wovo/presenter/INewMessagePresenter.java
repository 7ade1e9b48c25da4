/*
 * Declares the new-message presenter. It loads message and PIC type lists, tracks the chosen type
 * of each, submits a message with attachments, and fetches FAQs by tag. Results return through
 * onSuccess callbacks, and failures through onError with a NewMessageModel call type.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

import com.alvonia.wovo.model.FAQModel;
import com.alvonia.wovo.model.NewMessageModel;

import java.util.HashMap;

import org.json.JSONArray;

public interface INewMessagePresenter {
    /**
     * Types arrive as String-to-String maps. onMessageSelected and onPICSelected later receive one
     * id and value pair from them.
     */
    void onSuccessMessageType(HashMap<String, String> mMessageTypes);

    void onSuccessPICType(HashMap<String, String> mTypesOfPIC);
    void onError(String errorString, int errorCode, NewMessageModel.NETWORK_CALL_TYPE networkCallType);

    void onMessageSelected(String id, String value);

    void getMessage_PIC();

    void onPICSelected(String id, String value);

    /**
     * Takes the whole submission in one call, including status, report flag and attachments as a
     * JSONArray.
     */
    void onMessageSubmit(int requestId,String messageId, int requestTypeId, String requestType,int statusId, String supportMessage, String company_code,String status, boolean isReport, JSONArray attachMentList);

    void onMessageSubmitSuccess(String successString);

    void sendButtonEnabled(boolean b);

    void onMessageSubmitOoServiceHours(int messageTypeId,String messageId,String priorityId);

    void onConnectionFailedError(Context context, String responseString);
    void retryNetworkForMessageSubmit();
    void getCompanyFAQbyTag(String tag,int tag_id);

    /**
     * FAQ results come as arrays here, unlike the ArrayList used by other presenters.
     */
    void onSuccessCompanyFAQs(FAQModel[] faqModels);

    void onSuccessCompanyFAQsByTAG(FAQModel[] faqModels);

    void retryNetworkForNewMessageData();

    void faqDismissed();
}
