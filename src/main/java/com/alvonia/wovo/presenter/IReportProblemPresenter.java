/*
 * Declares problem reporting: submit a subject, issue type, description and file path, and report
 * success, failure, server errors and connection failures.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

public interface IReportProblemPresenter {
    void submitReport(String subjectText, String issueTypeText, String descText, String fileToUpload);

    void onReportSuccess();
    void onReportFailure();
    void onError(String errorString ,int errorCode);
    void setProgressBarVisibility(int visibility);
    void onServerError(Context context, String errorString);
    void showConnectionFailedError(Context context, String errorString);

    void onNetworkFailedRetry();
}
