/*
 * Callbacks for a list of ConnectMainViewModel entries that load data, signal an empty result,
 * surface errors, toggle progress, and open survey or message screens for a case.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.ConnectMainViewModel;

import java.util.ArrayList;

public interface IConnectRecyclerView {
    void onError(String title);

    void onLoad(ArrayList<ConnectMainViewModel> data);

    void onEmptyData(boolean viewAll);

    void onSetProgressBarVisibility(int visibility);

    void onServerError(String message);

    void onConnectionFailedError(String message);

    void showCaseClosedSurvey();

    void onSurveySubmitted(int caseId, int rating);

    /**
     * Hands the opened view a case id, a title and three independent boolean flags.
     */
    void launchMessageView(int caseId, String title, boolean disableMessageQuickReply, boolean disableRating, boolean disableSurveyIcon);

    void launchNewMessageActivity();
}
