/*
 * Shows a searchable list of help entries on a pager page, driven by a HelpPresenter. onCreateView
 * builds the list with an empty adapter. The first fetch starts in onActivityCreated, so the views
 * exist before the presenter is asked for data. The presenter delivers the full list through
 * showHelpList, and the fragment keeps it as the source for searches. Search results come back
 * through reloadRecyclerView, which changes only what the adapter shows. The host must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.adapters.FAQViewAdapter;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.FAQModel;
import com.alvonia.wovo.presenter.FAQPresenter;
import com.alvonia.wovo.presenter.HelpPresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IHelpView;

import java.util.ArrayList;

public class HelpFragment extends Fragment implements IHelpView, View.OnClickListener {

    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private CustomProgress progressBar;
    /**
     * Holds the last full list from showHelpList. It is what each search filters, so a search
     * always starts from all entries rather than from earlier results.
     */
    private ArrayList<FAQModel> faqModelArrayList;
    private EditText searchEditHelp;
    private RecyclerView helpRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FAQViewAdapter faqViewAdapter;
    private TextView noDataHelp;
    private FAQPresenter faqPresenter;
    private AppCompatImageView searchBtn;
    private HelpPresenter helpPresenter;

    public HelpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HelpFragment.
     */
    public static HelpFragment newInstance(String param1, String param2) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The presenter is created here, before the view, because onActivityCreated calls it once
        // the view is ready.
        helpPresenter = new HelpPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        searchEditHelp = (EditText) view.findViewById(R.id.searchHelpEdt);
        searchBtn = (AppCompatImageView) view.findViewById(R.id.id_search_button);
        // The search field and button stay hidden until data arrives; onEmptyData shows them once
        // there are entries.
        searchEditHelp.setVisibility(View.GONE);
        searchBtn.setVisibility(View.GONE);
        searchBtn.setOnClickListener(this);
        helpRecyclerView = (RecyclerView) view.findViewById(R.id.help_recyclerView);
        noDataHelp = (TextView) view.findViewById(R.id.noDataHelp);
        noDataHelp.setVisibility(View.GONE);
        noDataHelp.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
        searchEditHelp.setHint(ResourceUtility.getString("Search", "Search"));
        helpRecyclerView.setHasFixedSize(true);
        // Overrides the default item layout params: each row fills the list's width and sizes its
        // height to its content.
        mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        helpRecyclerView.setLayoutManager(mLayoutManager);
        faqModelArrayList = new ArrayList<>();
        // The adapter starts on an empty list and is later given presenter data through
        // refreshList.
        faqViewAdapter = new FAQViewAdapter(faqModelArrayList, getActivity(), this);
        helpRecyclerView.setAdapter(faqViewAdapter);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException, so
        // the failure shows up at once rather than later in onButtonPressed.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach, so onButtonPressed does nothing while the fragment is
        // detached.
        mListener = null;
    }

    @Override
    public void setProgressBarVisibility(int visibilityCode) {
        if (progressBar != null) {
            // Only VISIBLE and INVISIBLE change the dialog. The dialog is shown through the host
            // activity's fragment manager.
            if (visibilityCode == View.VISIBLE)
                progressBar.show(getActivity().getSupportFragmentManager(), "");
            else if (visibilityCode == View.INVISIBLE)
                progressBar.dismiss();
        }
    }

    @Override
    public void showHelpList(ArrayList<FAQModel> arrayList) {
        // The full list replaces the search source even when it is empty. With no entries the
        // adapter is not refreshed and only the no-data text is shown.
        faqModelArrayList = arrayList;
        if (arrayList.size() == 0)
            onEmptyData(true);
        else {
            onEmptyData(false);
            faqViewAdapter.refreshList(faqModelArrayList);
            faqViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reloadRecyclerView(ArrayList<FAQModel> arrayList) {
        // An empty search result shows the no-data text but keeps the search controls visible, so
        // the user can try another query. A plain empty list hides them.
        if (arrayList.isEmpty()) {
            onEmptyData(true);
            searchEditHelp.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);
        } else
            onEmptyData(false);
        // Unlike showHelpList, this does not replace faqModelArrayList, so the next search still
        // runs over the full list.
        faqViewAdapter.refreshList(arrayList);
    }

    @Override
    public void onError(String error, int code) {
        DialogUtility utility = new DialogUtility();
        // 401 sends the user to log in again. Code 1 passes the error to the presenter's
        // network-failure handling. Other codes show nothing.
        if (code == 401)
            utility.onRelogin(getActivity(), error, ResourceUtility.getString("Error", "Error"));
        else if (code == 1)
            helpPresenter.onNetworkFailedExpired(getActivity(), error);
    }

    private void onEmptyData(boolean isEmpty) {
        if (isEmpty) {
            noDataHelp.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
            noDataHelp.setVisibility(View.VISIBLE);
            searchEditHelp.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
        } else {
            noDataHelp.setVisibility(View.GONE);
            searchEditHelp.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_search_button) {
            // Passes the raw query text, without trimming, together with the full list.
            helpPresenter.searchFAQ(searchEditHelp.getText().toString(), faqModelArrayList);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading the help list once the host activity exists.
        helpPresenter.getHelp();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
