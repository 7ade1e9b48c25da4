/*
 * Declares the help screen presenter: getHelp and searchFAQ issue work, and success, failure,
 * tag-search and network-failure callbacks report back.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

import com.alvonia.wovo.model.FAQModel;

import java.util.ArrayList;

public interface IHelpPresenter {

    public void onHelpSuccess(ArrayList<FAQModel> faqData);
    public void onHelpFailure();
    /**
     * Errors are tagged with MyCompanyPresenter's call-type enum rather than one of this
     * contract's own.
     */
    public void onError(String errorString ,int errorCode,MyCompanyPresenter.MYCOMPANY_CALL_TYPE mycommpanyCalltype);
    public void onSetProgressBarVisibility(int visiblity);
    /**
     * The list to search is passed in, so callers supply FAQ data they already hold.
     */
    public void searchFAQ(String faqSearchText,ArrayList<FAQModel> faqResponse);
    public void getHelp();
    public void onHelpTAGSearchSuccess(ArrayList<FAQModel> faqResponse);
    public void onHelpTAGSearchFailure();
    public void onNetworkFailedExpired(Context mContext,String errorString);
    public void onNetworkFailedRetry();


}
