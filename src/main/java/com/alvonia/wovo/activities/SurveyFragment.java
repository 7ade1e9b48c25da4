/*
 * Lists surveys that the presenter loads into a RecyclerView, with a "no data" label when the list
 * is empty. Typing in the search box filters the stored list locally by title. The search button
 * passes the query and that same list to the presenter instead. Tapping a survey opens SurveyMain
 * under request code 1241 and tells the presenter the survey was opened. A cancelled result
 * reloads the list.
 */
package com.alvonia.wovo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.SurveyListAdapter;
import com.alvonia.wovo.model.SurveyModel;
import com.alvonia.wovo.presenter.SurveyPresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ISurveyView;

import java.util.ArrayList;

public class SurveyFragment extends Fragment implements ISurveyView, View.OnClickListener {
    private RecyclerView surveyRecyclerView;
    private SurveyListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView noDataSurveyTV;
    private ProgressBar progressBar;
    private SurveyPresenter iSurveyPresenter;
    private EditText inputSearch;
    /**
     * The list from the most recent showSurveyList call. Both the local filter and the search
     * button read it.
     */
    private ArrayList<SurveyModel> data;
    private ImageView searchSurveyBtn;
    private String companyID;

    /**
     * Implemented inline in showSurveyList and handed to the adapter to receive row taps.
     */
    public static interface SurveyClickListener{
        void onSurveyClicked(SurveyModel surveyModel);
    }

    SurveyClickListener surveyClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_survey2, container, false);
        // Views must be bound before the listeners and text are set, and the presenter is created
        // last because populateSurveyList may call back into these views.
        initViews(v);
        initListeners();
        initText();
        iSurveyPresenter = new SurveyPresenter( this);
        iSurveyPresenter.populateSurveyList();
        // A substring test on the saved language tag, which defaults to "en-US" when none is
        // saved.
        String languageDefault = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        if(languageDefault.contains("my")) {
            // The fragment's inflated root holds its views, so fonts are replaced from there.
            WovoApplication.fontChanger.replaceFonts((ViewGroup) v);
        }
        return v;
    }

    private void initViews(View v) {
        // The toolbar title is set only when the host is a HomeActivity.
        if(getActivity() != null && getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).setToolbarTitle(ResourceUtility.getString("surveyTxt", "SURVEY"));
        }
        inputSearch = (EditText) v.findViewById(R.id.surveySearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased here because filter expects lowercase text.
                String text = s.toString().toLowerCase();
                filter(text);
            }
        });

        searchSurveyBtn = (ImageView) v.findViewById(R.id.search_btn_su);
        noDataSurveyTV = (TextView) v.findViewById(R.id.noDataSurvey);
        noDataSurveyTV.setVisibility(View.GONE);
        progressBar = (ProgressBar) v.findViewById(R.id.survey_list_progress_bar);
        surveyRecyclerView = (RecyclerView) v.findViewById(R.id.surveyRecyclerView);
        surveyRecyclerView.setHasFixedSize(true);
        // Rows take the full width and wrap their height.
        mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        surveyRecyclerView.setLayoutManager(mLayoutManager);
        try {
            // The catch also covers a null host activity or intent.
            companyID = getActivity().getIntent().getStringExtra("companyid");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring match on the title; the caller already lowercases the text. An
     * empty query keeps every item. Calling this before showSurveyList does nothing because data
     * is still null.
     */
    void filter(String text) {
        if (data == null) {
            return;
        }
        ArrayList<SurveyModel> temp = new ArrayList();
        for (SurveyModel d : data) {
            if (d.getSurveyTitle().toLowerCase().contains(text)) {
                temp.add(d);
            }
        }
        if(mAdapter != null) {
            mAdapter.updateList(temp);
        }
    }

    private void initListeners() {
        searchSurveyBtn.setOnClickListener(this);
    }

    private void initText() {
        noDataSurveyTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
        inputSearch.setHint(ResourceUtility.getString("Search", "Search"));
    }

    @Override
    public void showSurveyList(ArrayList<SurveyModel> surveyModelArrayList) {
        // Stored before the adapter is built so that filter and the search button work on this
        // list.
        data = surveyModelArrayList;

        surveyClickListener = new SurveyClickListener() {
            @Override
            public void onSurveyClicked(SurveyModel surveyModel) {
                // The request code must match the 1241 check in onActivityResult. The survey is
                // marked opened right after the launch.
                int surveyId = surveyModel.getCompanyPostId();
                Intent intent = new Intent(getActivity(), SurveyMain.class).putExtra("companyPostId",surveyId);
                startActivityForResult(intent,1241);
                iSurveyPresenter.updateSurveyOpenedStatus(surveyId);
            }
        };
        mAdapter = new SurveyListAdapter(data);
        mAdapter.setSurveyClickListener(surveyClickListener);
        surveyRecyclerView.setAdapter(mAdapter);

        // An empty list shows the "no data" label; any other size hides it.
        if(mAdapter.getItemCount() == 0){
            onEmptyData(true);
        }else
            onEmptyData(false);
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        if(progressBar != null) {
            // INVISIBLE is mapped to GONE so the bar frees its space. Any value other than VISIBLE
            // or INVISIBLE is ignored.
            if (visibility == View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);
            else if(visibility == View.INVISIBLE)
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1241) {
            switch (resultCode) {
                // A back press returns RESULT_CANCELED by default, so returning from a survey that
                // way reloads the list; other results leave it as it is.
                case Activity.RESULT_CANCELED:
                    iSurveyPresenter.populateSurveyList();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void reloadRecyclerView(ArrayList<SurveyModel> data) {
        // mAdapter must already exist, so showSurveyList has to run first. The data field is not
        // replaced, so typed filters still run over the earlier list.
        if(data.isEmpty()){
            onEmptyData(true);
        }else
            onEmptyData(false);
        mAdapter.updateList(data);
    }

    @Override
    public void onError(String message, int code) {
        DialogUtility dialogUtility = new DialogUtility();
        // 401 shows the re-login dialog, code 1 is handed back to the presenter's network-expiry
        // handling, and other codes show nothing.
        switch (code){
            case 401:
                dialogUtility.onRelogin(getActivity(),message, ResourceUtility.getString("Error","Error"));
                break;
            case 1:
                iSurveyPresenter.onNetworkFailedExpired(getActivity(),message);
                break;
            default:
                break;
        }
    }

    private void onEmptyData(boolean isEmpty){
        if(isEmpty){
            noDataSurveyTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
            noDataSurveyTV.setVisibility(View.VISIBLE);
        }else
            noDataSurveyTV.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn_su:
                // Passes the raw query, without lowercasing, together with the stored list; the
                // result comes back through the view methods.
                iSurveyPresenter.searchSurvey(inputSearch.getText().toString(), data);
                break;
        }
    }
}
