/*
 * Declares the company documents presenter: fetch the document list, open a chosen document, and
 * report success, failure, errors and network failures.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

import com.alvonia.wovo.activities.MyCompanyActivity;
import com.alvonia.wovo.model.MyCompanyModel;

import java.util.ArrayList;

public interface IMyCompanyPresenter {
     void onMyCompanyDocumemntsListSuccess(ArrayList<MyCompanyModel> myCompanyDocumentResponse);
     void onMyCompanyDocumemntsListFailure();
     /**
      * Errors are tagged with MyCompanyPresenter's call-type enum.
      */
     void onError(String errorString ,int errorCode,MyCompanyPresenter.MYCOMPANY_CALL_TYPE myCompanyCallType);
     void setProgressBarVisibility(int visibility);
     /**
      * Opening needs a Context, supplied alongside the selected document model.
      */
     void openDocument(MyCompanyModel file, final Context mContext);
     void getMyCompanyDocumemntsList();
     void onNetworkFailedExpired(MyCompanyActivity myCompanyContext, String errorString);
     void onDestroy();
    void onNetworkFailedRetry();
}
