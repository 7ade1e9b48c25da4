/*
 * Callbacks for a survey list that show or reload SurveyModel items, report errors with a request
 * code, and toggle progress.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.SurveyModel;

import java.util.ArrayList;

public interface ISurveyView {
    void showSurveyList(ArrayList<SurveyModel> surveyModels);
    void reloadRecyclerView(ArrayList<SurveyModel> surveyModels);
    void onError(String errorMessage, int requestCode);
    void onSetProgressBarVisibility(int visibility);

}
