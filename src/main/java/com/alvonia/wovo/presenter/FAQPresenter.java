/*
 * Loads a company's FAQ list through MyCompanyModel and searches it by tag, sending results and
 * progress changes to IFaqView. Before each full load, the company code is re-read from the
 * keepLogged preferences into the static Config.COMPANY_CODE. onError stores the failed call type
 * and searchFAQ keeps the last query, so onNetworkFailedRetry can repeat either the full load or
 * the tag search.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.view.View;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.FAQActivity;
import com.alvonia.wovo.model.FAQModel;
import com.alvonia.wovo.model.MyCompanyModel;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.view.IFaqView;

import java.util.ArrayList;

public class FAQPresenter implements IFAQPresenter {

    IFaqView view;
    FAQModel faqModel;
    MyCompanyModel myCompanyModel;
    /**
     * Set by onError, and decides which request onNetworkFailedRetry repeats.
     */
    private MyCompanyPresenter.MYCOMPANY_CALL_TYPE callTypeGetCompanyFaq;
    /**
     * Gives the company that tag searches run against. It is public and also set through
     * setCompanyID, and it defaults to 0 until one is given.
     */
    public int companyID;
    /**
     * Holds the last non-empty query, reused when a tag search is retried.
     */
    private String searchTag;

    public FAQPresenter(IFaqView view) {
        this.view = view;
        myCompanyModel = new MyCompanyModel(this);
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        view.onSetProgressBarVisibility(visibility);
    }


    public int getCompanyID() {
        return companyID;
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    @Override
    public void getCompanyFAQs() {
        setProgressBarVisibility(View.VISIBLE);
        // Writes the shared static code, which is empty when no company code was saved.
        Config.COMPANY_CODE = WovoApplication.getInstance()
                .getContext()
                .getSharedPreferences("keepLogged",
                        Context.MODE_PRIVATE).getString("companyCode", "");
        myCompanyModel.getCompanyFAQs(Config.COMPANY_CODE);
    }

    @Override
    public void onCompanyFAQSuccess(ArrayList<FAQModel> faqModelArrayList) {
        setProgressBarVisibility(View.INVISIBLE);
        ArrayList<String> questions = new ArrayList<>();
        ArrayList<String> answers = new ArrayList<>();
        for (int i = 0; i < faqModelArrayList.size(); i++) {
            questions.add(faqModelArrayList.get(i).getQuestion());
            answers.add(faqModelArrayList.get(i).getAnswer());
        }
        this.view.showFAQs(faqModelArrayList);
    }

    @Override
    public void onError(String message, int code, MyCompanyPresenter.MYCOMPANY_CALL_TYPE type) {
        this.callTypeGetCompanyFaq = type;
        view.onError(message, code);
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkFailedExpired(FAQActivity faqActivity, String message) {
        DialogUtility dialogUtility = new DialogUtility();

        dialogUtility.onNetworkFailed(this, faqActivity, message);

    }

    @Override
    public void onNetworkFailedRetry() {

        // Any other stored type, including null when onError has not run, makes the retry do
        // nothing.
        if (callTypeGetCompanyFaq == MyCompanyPresenter.MYCOMPANY_CALL_TYPE.CALL_TYPE_GET_COMPANY_FAQ) {
            Config.COMPANY_CODE = WovoApplication.getInstance()
                    .getContext()
                    .getSharedPreferences("keepLogged",
                            Context.MODE_PRIVATE).getString("companyCode", "");
            myCompanyModel.getCompanyFAQs(Config.COMPANY_CODE);
        } else if (callTypeGetCompanyFaq == MyCompanyPresenter.MYCOMPANY_CALL_TYPE.CALL_TYPE_GET_COMPANY_FAQ_TAG) {
            myCompanyModel.getFAQFromTag(searchTag, getCompanyID());
        }
    }

    @Override
    public void searchFAQ(String query, ArrayList<FAQModel> totalFAQs) {

        // An empty query restores the full list the caller passed in without a network call. Any
        // other text starts a tag search for companyID, and a null query throws here.
        if (query.isEmpty()) {
            this.view.reloadRecyclerView(totalFAQs);
        } else {
            searchTag = query;
            myCompanyModel.getFAQFromTag(query, companyID);
            setProgressBarVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompanyFAQFailure() {
        setProgressBarVisibility(View.INVISIBLE);
        // On failure the view is given an empty list, so the shown FAQs are cleared.
        view.reloadRecyclerView(new ArrayList<FAQModel>());

    }

    @Override
    public void onCompanyFAQTAGSuccess(ArrayList<FAQModel> faqModelArrayList) {
        setProgressBarVisibility(View.INVISIBLE);
        ArrayList<String> questions = new ArrayList<>();
        ArrayList<String> answers = new ArrayList<>();
        for (int i = 0; i < faqModelArrayList.size(); i++) {
            questions.add(faqModelArrayList.get(i).getQuestion());
            answers.add(faqModelArrayList.get(i).getAnswer());
        }

        this.view.reloadRecyclerView(faqModelArrayList);
    }

    @Override
    public void onCompanyFAQTAGFailure() {
        // Here only the progress bar is hidden, so the previously shown list stays.
        setProgressBarVisibility(View.INVISIBLE);

    }

    public enum FAQ_CALL_TYPE {

    }
}
