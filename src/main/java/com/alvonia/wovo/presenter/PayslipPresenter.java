/*
 * Connects either a payslip list screen or a single-payslip screen to PayslipModel. Requests from
 * the view start model calls, and the model reports back through the on... callbacks, which hide
 * the progress bar and pass results to the view. Each instance serves one view, chosen by its
 * constructor. It stores the last request's arguments so that a network retry can repeat that
 * request.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.view.View;

import com.alvonia.wovo.activities.PayslipInfoActivity;
import com.alvonia.wovo.model.PayslipModel;
import com.alvonia.wovo.model.SalaryModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.view.IPayslipInfoView;
import com.alvonia.wovo.view.IPayslipView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayslipPresenter implements IPayslipPresenter
{
    /**
     * Selects which request onNetworkFailedRetry repeats.
     */
    public static enum PAYSLIP_CALL_TYPE {
        PAYSLIP_CALL_TYPE_GET_PAYSLIP,
        PAYSLIP_CALL_TYPE_SEARCH_BY_TAG,
        PAYSLIP_CALL_TYPE_GET_SINGLE
    }

    /**
     * Stored by getSinglePayslip so a retry can ask for the same document again.
     */
    private int documentId;
    /**
     * The search text and list from the last non-empty search, kept for a retry.
     */
    private String searchTag;
    private ArrayList<SalaryModel> data;
    IPayslipView iPayslipView;
    IPayslipInfoView payslipInfoView;
    PayslipModel payslipModel;
    /**
     * Set only by the constructors here: the list constructor chooses a list fetch and the
     * single-view constructor chooses a single fetch.
     */
    private PAYSLIP_CALL_TYPE newsletter_call_type;

    /**
     * Leaves payslipInfoView null, so every callback that reaches the view goes to the list
     * screen.
     */
    public PayslipPresenter(IPayslipView iPayslipView) {
        this.iPayslipView = iPayslipView;
        payslipModel = new PayslipModel(this);
        newsletter_call_type = PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_PAYSLIP;
    }

    /**
     * Leaves iPayslipView null, so the list-only callbacks must not be reached on this instance.
     */
    public PayslipPresenter(IPayslipInfoView payslipInfoActivity) {
        payslipInfoView = payslipInfoActivity;
        payslipModel = new PayslipModel(this);
        newsletter_call_type = PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_SINGLE;
    }

    @Override
    public void getListOfPayslip() {
        setProgressBarVisibility(View.VISIBLE);
        payslipModel.callPayslipAPI();
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        if (iPayslipView != null) {
            iPayslipView.onSetProgressBarVisibility(visibility);
        } else if (payslipInfoView != null) {
            payslipInfoView.onSetProgressBarVisibility(visibility);
        }
    }

    @Override
    public void onPayslipSuccess(ArrayList<SalaryModel> arrayListNewsletter) {
        iPayslipView.onSetProgressBarVisibility(View.INVISIBLE);
        iPayslipView.showPayslipItems(arrayListNewsletter);
    }

    @Override
    public void onPayslipFailure() {
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onPayslipSearchSuccess(ArrayList<SalaryModel> arrayListNewsletter) {
        setProgressBarVisibility(View.INVISIBLE);
        iPayslipView.reloadRecyclerView(arrayListNewsletter);
    }

    @Override
    public void onPayslipSearchFailure() {
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void searchPayslip(String search, ArrayList<SalaryModel> data) {
        if (search.isEmpty()) {
            iPayslipView.reloadRecyclerView(data);
        } else {
            this.data = data;
            this.searchTag = search;
            ArrayList<SalaryModel> parishListArrayList = new ArrayList<>();
            for (int j = 0; j < data.size(); j++) {
                if ((data.get(j).getTitle().toLowerCase().contains(search.toLowerCase()))
                        || (data.get(j).getStatus().toLowerCase().contains(search.toLowerCase()))) {
                    parishListArrayList.add(data.get(j));
                }
            }
            iPayslipView.reloadRecyclerView(parishListArrayList);
        }
    }

    @Override
    public void getSinglePayslip(int document_id) {
        // Saved before the request so a retry can reuse it.
        this.documentId = document_id;
        setProgressBarVisibility(View.VISIBLE);
        payslipModel.getSinglePayslipJson(document_id);
    }

    @Override
    public void postPayslipReadStatus(int document_id) {
        payslipModel.callPayslipAReadPI(String.valueOf((document_id)));
    }

    @Override
    public void onSinglePayslipSuccess(ArrayList<SalaryModel> arrayListSingleNewsletter) {
        setProgressBarVisibility(View.INVISIBLE);
        payslipInfoView.showSinglePayslip(arrayListSingleNewsletter);
    }

    @Override
    public void onSinglePayslipError() {
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(String msg, int eventsStatus, PAYSLIP_CALL_TYPE event_call_type) {
        if (iPayslipView != null) {
            iPayslipView.onError(msg, eventsStatus);
        } else if (payslipInfoView != null) {
            payslipInfoView.onError(msg, eventsStatus);
        }
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkFailedExpired(PayslipInfoActivity PayslipActivityObj, String failureMsg) {
        DialogUtility mDialogUtility = new DialogUtility();
        // Passes this presenter along with the activity, so the dialog utility can call back into
        // it.
        mDialogUtility.onNetworkFailed(this, PayslipActivityObj, failureMsg);
    }

    @Override
    public void onNetworkFailedExpired(Context PayslipActivityObj, String failureMsg) {
        DialogUtility mDialogUtility = new DialogUtility();
        mDialogUtility.onNetworkFailed(this, PayslipActivityObj, failureMsg);
    }

    @Override
    public void onNetworkFailedRetry() {
        if ((newsletter_call_type == PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_SINGLE)
                && (payslipInfoView != null)) {
            getSinglePayslip(documentId);
        } else if ((newsletter_call_type == PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_GET_PAYSLIP)
                && (iPayslipView != null)) {
            getListOfPayslip();
        } else if ((newsletter_call_type == PAYSLIP_CALL_TYPE.PAYSLIP_CALL_TYPE_SEARCH_BY_TAG)
                && (iPayslipView != null)) {
            searchPayslip(searchTag, data);
        }
    }

    @Override
    public String getPayslipHtml(String resultJSON) {
        JSONObject payslipObj;
        String payslipHtmlData = null;
        try {
            payslipObj = new JSONObject(resultJSON);
            payslipHtmlData = payslipModel.generatePayslipDataFromJson(payslipObj);
        } catch (JSONException e) {
            Logger.log(getClass().getSimpleName(), e.toString());
        }

        return payslipHtmlData;
    }
}
