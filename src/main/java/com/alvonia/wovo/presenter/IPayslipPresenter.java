/*
 * Declares the payslip presenter. It lists, searches and opens single payslips, posts a read
 * status, and reports outcomes. Network expiry is handled through overloads for a payslip activity
 * or any Context.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

import com.alvonia.wovo.activities.PayslipInfoActivity;
import com.alvonia.wovo.model.SalaryModel;

import java.util.ArrayList;

public interface IPayslipPresenter {
    void onPayslipSuccess(ArrayList<SalaryModel> payslipResponse);
    void onSinglePayslipSuccess(ArrayList<SalaryModel> salaryModelArrayList);
    void onSinglePayslipError();
    void onPayslipFailure();
    void onError(String errorString ,int errorCode,PayslipPresenter.PAYSLIP_CALL_TYPE payslipCallType);
    /**
     * Unlike the other members, it returns a value: a String built from the payslip HTML given.
     */
    String getPayslipHtml(String payslipHtml);

    void onPayslipSearchSuccess(ArrayList<SalaryModel> payslipResponse);

    void onPayslipSearchFailure();

    void getListOfPayslip();

    void onNetworkFailedExpired(PayslipInfoActivity payslipInfoContext, String errorString);
    void onNetworkFailedExpired(Context payslipContext, String errorString);
    void onNetworkFailedRetry();

    void setProgressBarVisibility(int visibility);
    /**
     * Searches the supplied list by month instead of fetching.
     */
    void searchPayslip(String payslipMonth,ArrayList<SalaryModel> payslipResponse);
    void getSinglePayslip(int salaryId);
    /**
     * The read status is sent as an int code.
     */
    void postPayslipReadStatus(int payslipReadStatus);


}
