package com.alvonia.wovo.presenter;

import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.alvonia.wovo.model.SurveyModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.view.ISurveyMainView;
import com.alvonia.wovo.view.ISurveyView;

import java.util.ArrayList;

/**
 * Presenter for the survey list and the survey main screen. Each constructor fills only one of
 * view or mainview, so the other stays null.
 */
public class SurveyPresenter implements ISurveyPresenter {

    //region Property Field Declaration
    private ISurveyView view;
    /**
     * The model is created with this presenter and reports its results back through the callbacks
     * below.
     */
    private SurveyModel model;
    private ISurveyMainView mainview;
    private SURVEY_CALL_TYPE survey_call_type;
    /**
     * The search tag and data are kept so a failed search can be run again with the same input.
     */
    private String searchTag;
    private ArrayList<SurveyModel> data;
    //endregion

    //region Constructors
    public SurveyPresenter(ISurveyView view) {
        this.view = view;
        this.model = new SurveyModel(this);
    }


    public SurveyPresenter(ISurveyMainView view) {
        this.mainview = view;
        this.model = new SurveyModel(this);
    }
    //endregion

    //region Override Method(s)

    /**
     * get All the Survey list from the server.
     */
    @Override
    public void populateSurveyList() {

        model.callSurveyAPI();
        setProgressBarVisibility(View.VISIBLE);
    }

    /**
     * Requests the URL of a single survey.
     * @param companyPostId
     */
    @Override
    public void getSingleSurvey(int companyPostId) {

          model.getSingleSurvey(companyPostId);
    }

    /**
     * get success after get request of Single Survey URL from API.
     * @param url
     */
    @Override
    public void onSingleSurveySuccess(String url) {

        // This is null when the presenter was built for the list view, and then the URL is
        // dropped.
        if(mainview != null)
        {
            mainview.openSingleSurveyUrl(url);
        }
    }

    /**
     * When an error occurs while fetching Single Survey URL from API.
     */
    @Override
    public void onSingleSurveyFailure() {
        //Do nothing...
    }

    /**
     * On success, hides the progress bar and provides the data to the view.
     * @param surveyData
     */
    @Override
    public void onSurveyListSuccess(ArrayList<SurveyModel> surveyData) {

        //Hide the Progress Bar.
        setProgressBarVisibility(ProgressBar.INVISIBLE);
        //Call the View Method to set the Data.
        view.showSurveyList(surveyData);
    }

    /**
     * If an Error occurs, then Survey Failure will be called.
     */
    @Override
    public void onSurveyListfailure() {

        if(view!= null)
            view.onSetProgressBarVisibility(ProgressBar.INVISIBLE);

    }

    /**
     * Onsuccess of Search, this will be called and
     * the progress bar will be hidden.
     */
    @Override
    public void onSurveySearchSuccess(ArrayList<SurveyModel> surveyData) {

        // Unlike the failure paths, the view is used here without a null check, so this needs the
        // list-view constructor.
        setProgressBarVisibility(ProgressBar.INVISIBLE);
        //Reload the Recyclerview Here...
        view.reloadRecyclerView(surveyData);
    }

    /**
     * If a Search fails, then onSurveySearchfailure will be called.
     */
    @Override
    public void onSurveySearchfailure() {

        setProgressBarVisibility(ProgressBar.INVISIBLE);

    }

    /**
     * Method to set the Visibility of the Progress Bar.
     * @param position - The visibility value for the Progress Bar.
     */
    @Override
    public void setProgressBarVisibility(int position) {

        if(view!= null)
            view.onSetProgressBarVisibility(position);

    }

    /**
     * method that implements the behaviour when the search event occurs.
     * @param tag String containing a tagname.
     * @param data An arraylist containing the list contents to be searched and returned.
     */
    @Override
    public void searchSurvey(String tag,ArrayList<SurveyModel> data) {

        // An empty tag restores the given list without a server call. A null tag would throw here.
        if(tag.isEmpty()){
            view.reloadRecyclerView(data);
        }
        else {
            this.data = data;
            this.searchTag = tag;
            model.getSurveyFromTag(tag);
            setProgressBarVisibility(View.VISIBLE);
        }

    }

    /**
     * Call when an Error Occurs from the Server.
     * @param message Error Message to be shown to the user.
     * @param errorCode Specific Error code is checked to identify the situation.
     * @param calltype Type of the Call whether it is a SearchCall/GetAll or others.
     */
    @Override
    public void onError(String message, int errorCode, SURVEY_CALL_TYPE calltype) {

        this.survey_call_type = calltype;

        if(view != null) {
            view.onError(message, errorCode);
        }
        setProgressBarVisibility(View.INVISIBLE);

    }

    /**
     * Shows the network failure dialog.
     * @param contained
     * @param error
     */
    @Override
    public void onNetworkFailedExpired(FragmentActivity contained, String error) {
        new DialogUtility().onNetworkFailed(this, contained, error);
    }

    /**
     * Retries the failed call.
     */
    @Override
    public void onNetworkFailedRetry() {

        // Only fetching all surveys and searching are retried. Single survey and opened-status
        // failures are not repeated.
        if(survey_call_type == SURVEY_CALL_TYPE.CALL_TYPE_GET_ALL_SURVEYS ){

            populateSurveyList();
        }
        else if(survey_call_type == SURVEY_CALL_TYPE.CALL_TYPE_SURVEY_SEARCH)
        {
            searchSurvey(searchTag, data);
        }
    }

    /**
     * Updates the opened status of the survey.
     */
    @Override
    public void updateSurveyOpenedStatus(int companyPostId) {

        model.setCompanyPostId(companyPostId);
        model.callUpdateSurveyOpened();
    }

    //endregion

    public enum SURVEY_CALL_TYPE {

        CALL_TYPE_GET_ALL_SURVEYS,          //Get all the Survey...
        CALL_TYPE_GET_SINGLE_SURVEY,        //Get Single survey URL...
        CALL_TYPE_SURVEY_OPENED,            //Update the SURVEY_OPEN Flag in the server...
        CALL_TYPE_SURVEY_SEARCH             //Searches survey based on search tag.
    }

}
