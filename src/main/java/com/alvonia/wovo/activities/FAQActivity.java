/*
 * Shows a searchable list of FAQ entries for one company, with questions that expand to their
 * answers. On creation it builds the views and an empty adapter, then hands a company ID from the
 * launching intent to FAQPresenter and asks it for the FAQs. The presenter reports back through
 * the IFaqView callbacks: progress visibility, the full FAQ list, filtered search results, or an
 * error code. The search button sends the typed text and the last full list to the presenter.
 */
package com.alvonia.wovo.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.FAQViewAdapter;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.FAQModel;
import com.alvonia.wovo.presenter.FAQPresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IFaqView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAQActivity extends MainActivity implements IFaqView, View.OnClickListener {

    private RecyclerView faqRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FAQViewAdapter faqViewAdapter;
    private HashMap<String, List<String>> listDataChild;
    private List<String> questionData;
    private CustomProgress progressBar;
    private FAQPresenter faqPresenter;
    private ArrayList<FAQModel> faqModelArrayList;
    private ArrayList<FAQModel> data;
    private EditText inputSearch;
    private ImageView searchFaqBtn;
    private TextView noDataFaqTV;
    private TextView toolbarTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initToolbar();
        // initViews must run before initListeners, because the listeners attach to the adapter and
        // search button created there.
        initViews();
        initListeners();
        initText();
        faqPresenter = new FAQPresenter(this);
        try {
            // A missing "companyid" extra becomes company 0. The ID is set before getCompanyFAQs
            // so that the request uses it.
            faqPresenter.setCompanyID((getIntent().hasExtra("companyid")) ? getIntent().getIntExtra("companyid", 0) : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        faqPresenter.getCompanyFAQs();
        String lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US");
        // The fonts of the whole content view are replaced only when the stored language tag
        // contains "my". Other languages keep the layout's fonts.
        if (lang.contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    private void initToolbar() {
        Toolbar toolBarGen = findViewById(R.id.toolbarMain);
        Toolbar myToolbar = findViewById(R.id.toolbarMain);
        if (myToolbar != null) {
            myToolbar.setTitle(null);
        }
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(null);
        toolbarTitle = myToolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("faqTxt", "FAQ").toUpperCase());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void initActionBar() {
        try {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout); // load your layout
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView actionbarHeaderTV = findViewById(R.id.actionBarHeaderTextView);
            actionbarHeaderTV.setText(ResourceUtility.getString("faqTxt", "FAQ").toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
            getSupportActionBar().setTitle(ResourceUtility.getString("faqTxt", "FAQ").toUpperCase());
        }
        String lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US");
        if (lang.contains("my")){
            changeToolBarFont((ViewGroup) getSupportActionBar().getCustomView());
        }
    }

    private void initViews() {
        inputSearch = findViewById(R.id.searchFaqEdt);
        searchFaqBtn = findViewById(R.id.id_search_button);
        noDataFaqTV = findViewById(R.id.noDataFaq);
        noDataFaqTV.setVisibility(View.GONE);
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        faqRecyclerView = findViewById(R.id.faq_recyclerView);
        faqRecyclerView.setHasFixedSize(true);
        // Default row params are full width and wrap-content height, so each FAQ row spans the
        // list and grows with its answer text.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        faqRecyclerView.setLayoutManager(mLayoutManager);
        questionData = new ArrayList<>();
        listDataChild = new HashMap<>();
        faqModelArrayList = new ArrayList<>();
        data = new ArrayList<>();
        // The adapter starts on an empty list. Content arrives later through refreshList in
        // showFAQs or reloadRecyclerView.
        faqViewAdapter = new FAQViewAdapter(faqModelArrayList, this, FAQActivity.this);
        faqRecyclerView.setAdapter(faqViewAdapter);
    }

    private void initListeners() {
        faqViewAdapter.setOnItemClickListener(new FAQViewAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A tap on a row only asks the adapter to reveal that position's answer. No data
                // is reloaded.
                faqViewAdapter.showAnswer(position);
            }
        });
        searchFaqBtn.setOnClickListener(this);
    }

    private void initText() {
        inputSearch.setHint(ResourceUtility.getString("Search", "Search"));
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {

        if (progressBar != null) {
            // VISIBLE shows the dialog and INVISIBLE dismisses it. Any other value, such as GONE,
            // leaves it unchanged.
            if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }

    }

    @Override
    public void showFAQs(ArrayList<String> questionList, ArrayList<String> answerList) {
    }

    @Override
    public void showFAQs(ArrayList<FAQModel> faqModelArrayList) {
        // data is assigned only here. Later searches therefore run over the list last delivered by
        // this callback, not over whatever a previous search left in the adapter.
        data = faqModelArrayList;
        // With zero entries the adapter is not refreshed. The "no data" text replaces the search
        // controls.
        if (faqModelArrayList.size() == 0) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
            faqViewAdapter.refreshList(faqModelArrayList);
            faqViewAdapter.notifyDataSetChanged();
        }
    }

    private void onEmptyData(boolean isDataEmpty) {
        if (isDataEmpty) {
            noDataFaqTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
            noDataFaqTV.setVisibility(View.VISIBLE);
            inputSearch.setVisibility(View.GONE);
            searchFaqBtn.setVisibility(View.GONE);
        } else {
            noDataFaqTV.setVisibility(View.GONE);
            inputSearch.setVisibility(View.VISIBLE);
            searchFaqBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String message, int code) {
        DialogUtility dialogUtility = new DialogUtility();
        // A 401 code opens the re-login dialog, and code 1 is passed to the presenter's
        // expired-network handling. Any other code shows nothing.
        if(code == 401){
            dialogUtility.onRelogin(this, message, ResourceUtility.getString("Error", "Error"));
        }else if(code == 1){
            faqPresenter.onNetworkFailedExpired(FAQActivity.this, message);
        }
    }

    @Override
    public void reloadRecyclerView(ArrayList<FAQModel> faqModels) {
        // An empty result first takes the "no data" path, which hides search. The two lines below
        // then show search again, so the user can retry after a search finds nothing.
        if (faqModels.isEmpty()) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
        }
        inputSearch.setVisibility(View.VISIBLE);
        searchFaqBtn.setVisibility(View.VISIBLE);
        faqViewAdapter.refreshList(faqModels);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.id_search_button) {
            // The query is sent as typed, untrimmed, together with the full list stored by
            // showFAQs.
            faqPresenter.searchFAQ(inputSearch.getText().toString(), data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the application's current context, so later
        // WovoApplication.getInstance().getContext() calls resolve to it.
        WovoApplication.getInstance().setContext(this);
    }
}
