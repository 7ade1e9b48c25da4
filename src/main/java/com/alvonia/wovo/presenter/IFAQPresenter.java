/*
 * Contract for the FAQ screen: load company FAQs or search them by tag, with success and failure
 * callbacks for each, and retry after a network failure using the MYCOMPANY_CALL_TYPE given to
 * onError.
 */
package com.alvonia.wovo.presenter;

import com.alvonia.wovo.activities.FAQActivity;
import com.alvonia.wovo.model.FAQModel;

import java.util.ArrayList;

public interface IFAQPresenter {

    void setProgressBarVisibility(int visibility);


    void getCompanyFAQs();

    void onCompanyFAQSuccess(ArrayList<FAQModel> faqArrayList);

    void onCompanyFAQFailure();

    void onError(String message, int requestCode, MyCompanyPresenter.MYCOMPANY_CALL_TYPE callTypeFAQ);

    void onNetworkFailedRetry();

    void onNetworkFailedExpired(FAQActivity faqActivity, String message);

    void onCompanyFAQTAGFailure();

    void onCompanyFAQTAGSuccess(ArrayList<FAQModel> faqlist);

    void searchFAQ(String query,ArrayList<FAQModel> list);


}
