/*
 * Loads company FAQs for the help screen and runs tag searches over them through MyCompanyModel.
 * Each request shows the progress bar and each success or failure callback hides it. onError
 * records which call failed, so the network-failure dialog's retry can repeat either the tag
 * search, with its saved query and list, or the full FAQ load.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.view.View;

import com.alvonia.wovo.model.FAQModel;
import com.alvonia.wovo.model.MyCompanyModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.view.IHelpView;

import java.util.ArrayList;

public class HelpPresenter implements IHelpPresenter {
    private final IHelpView view;
    ArrayList<FAQModel> faqModelArrayList;
    String faqSearch;
    private MyCompanyModel model;
    /**
     * Set by onError and read by onNetworkFailedRetry to choose the request to repeat; while it is
     * still null, a retry reloads all FAQs.
     */
    private MyCompanyPresenter.MYCOMPANY_CALL_TYPE call_type;

    public HelpPresenter(IHelpView view) {
        this.view = view;
        model = new MyCompanyModel(this);
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        view.setProgressBarVisibility(visibility);
    }

    @Override
    public void getHelp() {
        model.getCompanyFAQs(null);
        onSetProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void onHelpSuccess(ArrayList<FAQModel> helpList) {
        view.showHelpList(helpList);
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onHelpFailure() {
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(String message, int statusCode, MyCompanyPresenter.MYCOMPANY_CALL_TYPE mycompany_call_type) {
        call_type = mycompany_call_type;
        onSetProgressBarVisibility(View.INVISIBLE);
        view.onError(message, statusCode);
    }

    @Override
    public void searchFAQ(String querySearch, ArrayList<FAQModel> searchlist) {
        // An empty query restores the caller's list without a request; a non-empty one is saved
        // with the list so a retry can repeat the same search. A null query throws.
        if (querySearch.isEmpty()) {
            view.reloadRecyclerView(searchlist);
        } else {
            faqSearch = querySearch;
            faqModelArrayList = searchlist;
            model.getFAQFromTag(querySearch, 0);
            onSetProgressBarVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkFailedExpired(Context context, String message) {
        new DialogUtility().onNetworkFailed(this, context, message);
    }

    @Override
    public void onNetworkFailedRetry() {
        if (call_type == MyCompanyPresenter.MYCOMPANY_CALL_TYPE.CALL_TYPE_GET_COMPANY_FAQ_TAG) {
            searchFAQ(faqSearch, faqModelArrayList);
        } else {
            getHelp();
        }
    }

    @Override
    public void onHelpTAGSearchFailure() {
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onHelpTAGSearchSuccess(ArrayList<FAQModel> faqList) {
        onSetProgressBarVisibility(View.INVISIBLE);
        view.reloadRecyclerView(faqList);
    }
}
