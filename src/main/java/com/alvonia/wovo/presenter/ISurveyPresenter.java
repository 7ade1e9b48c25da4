/*
 * Declares the survey presenter: populate and search the survey list, open one survey by id, mark
 * a post as opened, and report results and network failures.
 */
package com.alvonia.wovo.presenter;

import androidx.fragment.app.FragmentActivity;

import com.alvonia.wovo.model.SurveyModel;

import java.util.ArrayList;

public interface ISurveyPresenter {
    void onSurveyListSuccess(ArrayList<SurveyModel> surveyResponse);
    void onSurveyListfailure();
    /**
     * Errors are tagged with SurveyPresenter's call-type enum.
     */
    void onError(String errorString ,int errorCode,SurveyPresenter.SURVEY_CALL_TYPE surveyCallType);
    void setProgressBarVisibility(int visibility);
    void searchSurvey(String surveySearchText,ArrayList<SurveyModel> surveyResponse);
    void onSurveySearchSuccess(ArrayList<SurveyModel> surveyResponse);

    void onSurveySearchfailure();

    void getSingleSurvey(int surveyId);

    /**
     * A single survey arrives as a String, not as a SurveyModel.
     */
    void onSingleSurveySuccess(String surveyResponse);

    void onSingleSurveyFailure();

    void populateSurveyList();
    /**
     * Takes a FragmentActivity, so a fragment's host activity can handle expiry.
     */
    void onNetworkFailedExpired(FragmentActivity surveyFragment, String errorString);
    void updateSurveyOpenedStatus(int companyPostId);

    void onNetworkFailedRetry();
}
