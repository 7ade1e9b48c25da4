/*
 * Presenter for the problem-report screen: it puts the user's message and attachment together with
 * the saved company code and the user's phone number, and submits them through ReportProblemModel.
 * Callbacks show the outcome on the view and always hide the progress bar. The model keeps the
 * last set of fields, so a retry resends the same report.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.ReportProblemModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IReportProblemView;

public class ReportProblemPresenter implements IReportProblemPresenter {

    private final IReportProblemView view;
    private ReportProblemModel reportProblemModel;

    public ReportProblemPresenter(IReportProblemView view) {
        this.view = view;
        reportProblemModel = new ReportProblemModel(this);
    }

    @Override
    public void setProgressBarVisibility(int value) {
        view.setProgressBarVisibility(value);
    }

    @Override
    public void submitReport(String message, String base64, String fileMimeType, String where) {
        reportProblemModel.setMessage(message);
        reportProblemModel.setBase64(base64);
        reportProblemModel.setFileMimeType(fileMimeType);
        reportProblemModel.setWhere(where);
        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String companyCode = sharedPreferences.getString("companyCode", "0");
        reportProblemModel.setCompanyCode(companyCode);
        String phone = getUserPhone();
        reportProblemModel.setPhoneNumber(phone);
        submitReport();
    }

    /**
     * Looks the user up by the id saved in preferences, default "0". A stored id that is not a
     * number makes Integer.parseInt throw. If no user is found, the phone number is null.
     */
    private String getUserPhone() {
        DbUtil dbUtil = new DbUtil(WovoApplication.getInstance().getContext());
        String userID = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("userID", "0");
        UserModel user = dbUtil.getUSerDetails(Integer.parseInt(userID));
        String phoneNumberValue = null;
        if(user==null){
            phoneNumberValue=null;
        }else{
            phoneNumberValue=user.getPhoneNo();
        }
        return phoneNumberValue;
    }

    private void submitReport() {
        // Starts the request and then shows the progress bar. The callbacks below hide it again.
        reportProblemModel.submitReportAPI();
        setProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String error, int failureCode) {
        if (failureCode == 401) {
            view.onError(ResourceUtility.getString("sessionExpired", "Session Expired"));
        } else if (failureCode == 1) {
            view.onConnectionFailedError(error);
        } else if (failureCode == 500) {
            view.onServerError(error);
        }

        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onReportFailure() {
        setProgressBarVisibility(View.INVISIBLE);

    }

    @Override
    public void onReportSuccess() {
        setProgressBarVisibility(View.INVISIBLE);
        view.reportSubmitted();
    }

    @Override
    public void onServerError(Context context, String errorMessage) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNormalDialog(context, errorMessage);
    }

    @Override
    public void showConnectionFailedError(Context activity, String error) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNetworkFailed(this, activity, error);
    }

    @Override
    public void onNetworkFailedRetry() {
        submitReport();
    }
}
