/*
 * Fragment that lists company broadcast posts. onCreateView builds the views and asks
 * BroadcastPresenter for the latest broadcasts. The presenter answers through the IBroadcastView
 * callbacks: showBroadcastItems, reloadRecyclerView, loadMoreNewsLatter,
 * onSetProgressBarVisibility and onError. The list received in showBroadcastItems is kept in data
 * and feeds both the live text filter and the search button, so neither acts before that first
 * load. Full-screen handling and back presses go to BroadcastAdapter, and the static
 * app_in_fullscreen flag records whether the content layout is hidden.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.BroadcastAdapter;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.presenter.BroadcastPresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IBroadcastView;

import java.util.ArrayList;

public class BroadcastFragment extends Fragment implements IBroadcastView, View.OnClickListener {

    private TextView noDataBroadcastTV;
    private RecyclerView broadcastRecyclerView;
    private BroadcastAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ImageView searchBroadcastBtn;
    private EditText inputSearch;
    private ConstraintLayout constraintLayout;
    private String companyID;
    /**
     * Replaced by a listener with empty methods on every showBroadcastItems call, so adapter
     * clicks and load-more requests have no effect in this class.
     */
    BroadcastClickListener broadcastClickListener = null;
    private ProgressBar progressBar;
    private BroadcastPresenter iBroadcastPresenter;
    /**
     * Guards the scroll listener so that only one loadMore runs until its delayed task resets the
     * flag.
     */
    boolean isLoading = false;
    private ArrayList<CompanyPostModel> data;

    /**
     * Static, so the value is shared by every instance and outlives the fragment; only
     * hideForFullScreen sets it.
     */
    public static boolean app_in_fullscreen = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_layout_broadcast, container, false);
        // The presenter is created first, but getLatestBroadcast is called only after initViews,
        // so its callbacks find the RecyclerView and progress bar already set.
        iBroadcastPresenter = new BroadcastPresenter(this);
        initViews(mView);
        initListeners();
        initText();
        iBroadcastPresenter.getLatestBroadcast();

        // With no saved language the default "en-US" is used and fonts
        // stay unchanged.
        String current_lang = WovoApplication.getInstance().getContext().getSharedPreferences(
                "keepLogged",
                Context.MODE_PRIVATE).getString("current_language","en-US");

        // Uses contains rather than equals, so any code with "my" in it, such as "my-MM", switches
        // the fonts.
        if(current_lang.contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) mView);
        }

        return mView;
    }

    /**
     * Expects text already lowercased, which afterTextChanged does, and compares it with the
     * lowercased post content. For example, typing "Meeting" becomes "meeting" and matches "Team
     * MEETING today". Only a filtered copy goes to the adapter while data keeps the full list. An
     * empty query matches every post because contains("") is true, so clearing the box brings all
     * posts back.
     */
    void filter(String text) {
        ArrayList<CompanyPostModel> temp = new ArrayList<>();
        for (CompanyPostModel d : data) {
            if (d.getPostContent().toLowerCase().contains(text)) {
                temp.add(d);
            }
        }
        if (temp.isEmpty()) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
        }
        if (mAdapter != null) {
            mAdapter.updateList(temp, true);
        }
        // For an empty query the same full list is passed a second time, now with the flag false.
        if (mAdapter != null && text.equalsIgnoreCase("")) {
            mAdapter.updateList(temp, false);
        }
    }

    private void initViews(View mView) {
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setToolbarTitle(ResourceUtility.getString("broadcast", "Broadcast"));
        }

        inputSearch = (EditText) mView.findViewById(R.id.broadcastSearch);
        constraintLayout = (ConstraintLayout) mView.findViewById(R.id.constraintLayout);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // data stays null until the first showBroadcastItems, so typing before then
                // filters nothing.
                if (data != null)
                    filter(editable.toString().toLowerCase());
            }
        });
        searchBroadcastBtn = (ImageView) mView.findViewById(R.id.search_btn_nl);

        noDataBroadcastTV = (TextView) mView.findViewById(R.id.noDataBroadcast);
        noDataBroadcastTV.setVisibility(View.GONE);

        progressBar = (ProgressBar) mView.findViewById(R.id.broadcast_progress_bar);
        progressBar.setVisibility(View.GONE);

        broadcastRecyclerView = (RecyclerView) mView.findViewById(R.id.broadcastRecyclerView);
        // A maximum of 0 for view type 0 turns off pooling for that type, so rows of that type get
        // new view holders instead of reused ones.
        broadcastRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        broadcastRecyclerView.setHasFixedSize(true);

        // Overrides the default layout params so each row fills the width and wraps its height.
        mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        broadcastRecyclerView.setLayoutManager(mLayoutManager);

        try {
            // If the fragment is not attached, getActivity() is null. The exception is then only
            // printed and companyID stays null.
            companyID = getActivity().getIntent().getStringExtra("companyid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        searchBroadcastBtn.setOnClickListener(this);
    }

    private void initText() {
        noDataBroadcastTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
        inputSearch.setHint(ResourceUtility.getString("Search", "Search"));
    }

    @Override
    public void onSetProgressBarVisibility(int value) {
        if (progressBar != null) {
            progressBar.setVisibility(value);
        }

    }

    @Override
    public void showBroadcastItems(ArrayList<CompanyPostModel> dataList) {
        this.data = dataList;
        broadcastClickListener = new BroadcastClickListener() {
            @Override
            public void onBroadcastClicked(CompanyPostModel newsLetter) {
            }

            @Override
            public void loadMoreNewsLetter() {

            }
        };

        mAdapter = new BroadcastAdapter(dataList, broadcastClickListener, getActivity(), this);
        broadcastRecyclerView.setAdapter(mAdapter);
        // The empty state is judged from the adapter's item count rather than from dataList
        // directly.
        if (mAdapter.getItemCount() == 0) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
        }
    }

    @Override
    public void reloadRecyclerView(ArrayList<CompanyPostModel> dataList) {
        // Keeps the existing data and adapter, so later filtering still runs over the original
        // list. showBroadcastItems must have run first, because mAdapter is dereferenced here.
        if (dataList.isEmpty()) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
        }
        mAdapter.updateList(dataList, true);
    }

    @Override
    public void onError(String errMsg, int statusCode) {
        DialogUtility mDUtil = new DialogUtility();
        // Status 401 asks the user to log in again. Status 1 is passed to the presenter's
        // onNetworkFailedExpired. Any other code shows the message as a plain dialog and switches
        // to the empty state.
        if (statusCode == 401) {
            mDUtil.onRelogin(getActivity(), errMsg, ResourceUtility.getString("Error", "Error"));
        } else if (statusCode == 1) {
            iBroadcastPresenter.onNetworkFailedExpired(this, errMsg);
        } else {
            mDUtil.onNormalDialog(getActivity(), errMsg);
            onEmptyData(true);
        }
    }

    @Override
    public void loadMoreNewsLatter(ArrayList<CompanyPostModel> dataListMain, boolean loadCOmpleted) {
        // While loading is not finished, the adapter gets the full list and a complete redraw.
        // Once it is finished, the adapter is given null with the flag false.
        if (!loadCOmpleted) {
            mAdapter.updateList(dataListMain, false);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.updateList(null, false);
        }

    }

    private void onEmptyData(boolean isEmpty) {
        if (isEmpty) {
            noDataBroadcastTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
            noDataBroadcastTV.setVisibility(View.VISIBLE);
        } else {
            noDataBroadcastTV.setVisibility(View.GONE);
        }
    }

    public interface BroadcastClickListener {
        void onBroadcastClicked(CompanyPostModel announcement);

        void loadMoreNewsLetter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn_nl) {
            iBroadcastPresenter.searchNews(inputSearch.getText().toString(), data);
        }

    }

    /**
     * Only GONE counts as full screen, so VISIBLE or INVISIBLE both leave app_in_fullscreen false.
     */
    public void hideForFullScreen(int visbility) {
        constraintLayout.setVisibility(visbility);
        if(visbility == View.GONE)
            app_in_fullscreen = true;
        else
            app_in_fullscreen = false;
    }

    /**
     * Both back helpers dereference mAdapter, so they rely on showBroadcastItems having run.
     */
    public void onBackPressedFullScreen(){
        mAdapter.exitFullScreen();
    }

    public void onBackPressed(){
        mAdapter.onBackPressed();
    }

    private void initScrollListener() {
        broadcastRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // Fires when the last item is fully visible. With 5 posts that is position 4.
                    // isLoading is set after loadMore so later scroll events are ignored until the
                    // delayed task clears it.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == data.size() -1){
                        //bottom of list!
                        loadMore();
                        isLoading = true;
                    }
                }

            }
        });
    }

    private void loadMore() {
        // A null entry is appended as a temporary loading row at the end of the list, which is
        // then redrawn at that index.
        data.add(null);
        mAdapter.notifyItemInserted(data.size()-1);

        Handler handler = new Handler();
        // After 2000 ms the null row is taken out and isLoading is cleared, which lets the next
        // bottom-of-list scroll trigger again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                data.remove(data.size() - 1);
                // Once the null is removed, the size equals the index the null held. With 5 posts
                // the null sat at index 5 and is reported removed at 5.
                int scrollPosition = data.size();
                mAdapter.notifyItemRemoved(scrollPosition);
                int currentSize = scrollPosition;
                int nextLimit = currentSize + 10;

                while (currentSize - 1 < nextLimit) {
                    currentSize++;
                }
                mAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        },2000);
    }
}
