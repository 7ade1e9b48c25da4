/*
 * A fragment that lists the user's payslips behind an employee-ID gate: the list area starts
 * invisible and appears only once the typed text matches the stored employee ID. A
 * PayslipPresenter created in onCreate is asked for the list on every onResume. The fragment is
 * also that presenter's IPayslipView, whose methods toggle the progress bar, show the full list,
 * swap in a new list and report errors. showPayslipItems keeps the full list in data, which the
 * search button passes back to the presenter with the query. Tapping a row opens
 * PayslipInfoActivity for that payslip.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.adapters.PayslipViewAdapter;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.SalaryModel;
import com.alvonia.wovo.presenter.PayslipPresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;
import com.alvonia.wovo.view.IPayslipView;

import java.util.ArrayList;

public class PayslipActivity extends Fragment implements IPayslipView, View.OnClickListener {

    private EditText inputSearch;
    private TextView noDataNewletterTV, payslipPasswordTv,payslipDateCaptionTv,payslipTitleCaptionTv,payslipStatusCaptionTv;
    private CustomProgress progressBar;
    private PayslipPresenter iPayslipPresenter;
    private RecyclerView newsRecyclerView;
    private PayslipViewAdapter mAdapter;
    private ArrayList<SalaryModel> data;
    private LinearLayoutManager mLayoutManager;
    ProgressBar progressBarNew;
    private ImageView searchPayslipBtn;
    private Button payslipPasswordBtn;
    private EditText payslipPasswordEdit;
    LinearLayout layoutPassword;
    ConstraintLayout layoutMain;
    private String companyID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so it exists when onResume asks for the list.
        iPayslipPresenter = new PayslipPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_payslip, container, false);
        initViews(view);
        initText();
        // initText and initListeners use the views found by initViews, so that call must come
        // first.
        initListeners();

        return view;
    }

    private void initViews(View view) {
        inputSearch = (EditText) view.findViewById(R.id.searchNewsLetterET);
        searchPayslipBtn = (ImageView) view.findViewById(R.id.id_search_button);
        noDataNewletterTV = (TextView) view.findViewById(R.id.noDataNewsletter);
        progressBarNew = (ProgressBar)view.findViewById(R.id.news_letter_progress_bar);

        progressBarNew.setVisibility(View.GONE);
        noDataNewletterTV.setVisibility(View.GONE);

        progressBar = new CustomProgress();
        progressBar.setCancelable(false);

        newsRecyclerView = (RecyclerView) view.findViewById(R.id.payslip_recyclerView);

        newsRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
        }};
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        newsRecyclerView.setLayoutManager(mLayoutManager);

        try {
            // The company is read only when the host is a HomeActivity; any other host, or a
            // failing lookup, throws here and leaves companyID null.
            companyID = ((HomeActivity) getActivity()).companyModel.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Search controls stay hidden until onEmptyData reports a non-empty list.
        inputSearch.setVisibility(View.GONE);
        searchPayslipBtn.setVisibility(View.GONE);

        // The payslip list stays hidden until the employee ID has been confirmed
        payslipPasswordBtn = view.findViewById(R.id.btnPayslipPass);
        payslipPasswordEdit = view.findViewById(R.id.passwordEditPayslip);
        payslipPasswordTv = view.findViewById(R.id.enterPassString);
        layoutPassword = view.findViewById(R.id.linearLayPayslipPassword);
        layoutPassword.setVisibility(View.VISIBLE);
        layoutMain = view.findViewById(R.id.constraintLayout2);
        // INVISIBLE keeps the list's space in the layout while the ID form is showing.
        layoutMain.setVisibility(View.INVISIBLE);
    }

    private void initListeners() {
        searchPayslipBtn.setOnClickListener(this);
        payslipPasswordBtn.setOnClickListener(this);
    }

    private void initText() {
        payslipPasswordTv.setText(ResourceUtility.getString("enterEmpIdTxt","Please enter you employee ID"));
        payslipPasswordBtn.setText(ResourceUtility.getString("submit","Submit"));
        noDataNewletterTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
        inputSearch.setHint(ResourceUtility.getString("Search", "Search"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a payslip detail reloads the list. The ID gate
        // is not reshown because nothing here resets its visibility.
        iPayslipPresenter.getListOfPayslip();
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        // Guards against a call arriving before the view has been created.
        if (null != progressBarNew) {
            progressBarNew.setVisibility(visibility);
        }
    }

    @Override
    public void showPayslipItems(ArrayList<SalaryModel> data) {
        // The unfiltered list is kept because the search button passes it to the presenter as the
        // source to filter.
        this.data = data;
        mAdapter = new PayslipViewAdapter(data, getActivity(), this);
        newsRecyclerView.setAdapter(mAdapter);

        if (mAdapter.getItemCount() == 0) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
        }

        mAdapter.setOnItemClickListener(new PayslipViewAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Every extra is read from the adapter by position, so it reflects whatever list
                // refreshList last installed.
                startActivity(new Intent(getActivity(), PayslipInfoActivity.class)
                        .putExtra("payslipTitle", mAdapter.getPayslipTitle(position))
                        .putExtra("htmlTemplate", mAdapter.getHtmlData(position))
                        .putExtra("companyPostId", mAdapter.getDocumentId(position))
                        .putExtra("payslipURL", mAdapter.getShortURL(position)));
            }
        });
    }

    @Override
    public void reloadRecyclerView(ArrayList<SalaryModel> newArrayList) {
        // The search controls are shown again after onEmptyData hides them, so the user can change
        // a query that matched nothing. This relies on mAdapter having been set by
        // showPayslipItems.
        if (newArrayList.isEmpty()) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
        }
        inputSearch.setVisibility(View.VISIBLE);
        searchPayslipBtn.setVisibility(View.VISIBLE);
        mAdapter.refreshList(newArrayList);
    }

    @Override
    public void onError(String error, int resultOf) {
        DialogUtility dialogUtility = new DialogUtility();
        // 401 opens the re-login dialog, result code 1 goes to the presenter's expired-network
        // handling, and any other code is ignored.
        if(resultOf == 401){
            dialogUtility.onRelogin(getActivity(), error, ResourceUtility.getString("Error", "Error"));
        }
        else if (resultOf == 1){
            iPayslipPresenter.onNetworkFailedExpired(getActivity(), error);
        }
    }

    private void onEmptyData(boolean isVisible) {
        if (isVisible) {
            noDataNewletterTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
            noDataNewletterTV.setVisibility(View.VISIBLE);
            inputSearch.setVisibility(View.GONE);
            searchPayslipBtn.setVisibility(View.GONE);
        } else {
            noDataNewletterTV.setVisibility(View.GONE);
            inputSearch.setVisibility(View.VISIBLE);
            searchPayslipBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnPayslipPass:
                // The stored ID comes from StorageUtils first, then from the "employeeID"
                // preference. If both are null, equalsIgnoreCase never matches and the list stays
                // hidden. The typed text is trimmed and compared ignoring case, so " ab12 "
                // matches "AB12".
                String employeeId = StorageUtils.getInstance().getEmployeeId();
                if (employeeId == null) employeeId = getActivity().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("employeeID", null);
                if (payslipPasswordEdit.getText().toString().trim().equalsIgnoreCase(employeeId)) {
                    layoutMain.setVisibility(View.VISIBLE);
                    layoutPassword.setVisibility(View.GONE);
                    // Hides the keyboard once the form has gone.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(payslipPasswordEdit.getWindowToken(), 0);
                } else {
                    payslipPasswordTv.setText(ResourceUtility.getString("error_incorrect_password","This password is incorrect"));
                    // A wrong entry shows the error text for 2000 ms, then the prompt is restored.
                    // The Handler is bound to the UI thread's looper because onClick runs there.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable(){
                        public void run() {
                            payslipPasswordTv.setText(ResourceUtility.getString("enterEmpIdTxt","Please enter you employee ID"));
                        }
                    };
                    handler.postDelayed(runnable, 2000);
                }
                break;

            case R.id.id_search_button:
                // Passes the current query and the full list kept by showPayslipItems.
                iPayslipPresenter.searchPayslip(inputSearch.getText().toString(),data);
                break;
        }
    }
}
