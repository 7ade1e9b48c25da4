/*
 * Callbacks for composing a message that supply type, subject and FAQ choices, check input, report
 * errors, and confirm submission inside or outside office hours.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.FAQModel;

import java.util.HashMap;

public interface INewMessageView {
    void onEditTextEmptyError();

    void onConnectionFailedError(String message);

    /**
     * Message types and subjects arrive as String-to-String maps, together with an FAQModel array,
     * in a single call.
     */
    void onSuccess(HashMap<String, String> messageTypes, HashMap<String, String> subjects, FAQModel[] faQModels);

    void onSuccessFAQByTag(FAQModel[] faQModels);

    void onError(String message);

    void onSetProgressbarVisibility(int visibility);

    void onMessageSubmitSuccess(String message);

    void onSendResponse();

    void setReportSubMenuVisibility(int visibility);

    void clearText();

    void setMessageBoxTitle(String string);

    void onMessageSubmitOoOfficeHoursSuccess(String message);

    /**
     * Receives the message, the subject and three id strings to check.
     */
    void validateData(String message, String subject, String categoryId, String subCategoryId, String issueId);
}
