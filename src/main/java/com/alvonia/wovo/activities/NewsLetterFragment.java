/*
 * Shows a company's newsletter posts in a searchable vertical list, acting as the view side of a
 * presenter. onCreateView builds the presenter, wires the widgets and asks for page 1 with 10
 * posts, and results come back through the INewsLetterView callbacks below. The field data, set by
 * showNewsletterItems, is shared by the keystroke filter, the search button and the scroll
 * placeholder logic, and the filter is skipped until it is set. A cancelled return from a
 * newsletter detail screen resets the presenter's paging and requests page 1 again.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.NewsLetterAdapter;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.presenter.NewsLetterPresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.INewsLetterView;

import java.util.ArrayList;

public class NewsLetterFragment extends Fragment implements INewsLetterView, View.OnClickListener{

    private NewsLetterPresenter iNewsLetterPresenter;
    private EditText inputSearch;
    private ImageView searchNewsBtn;
    private TextView noDataNewletterTV;
    private RecyclerView newsRecyclerView;
    private NewsLetterAdapter mAdapter;
    /**
     * Same list object the adapter is built with in showNewsletterItems; filter reads it, and
     * loadMore appends and removes a null row on it.
     */
    private ArrayList<CompanyPostModel> data;
    private ProgressBar progressBar;
    private LinearLayoutManager  mLayoutManager;
    /**
     * Created anew on each showNewsletterItems call and handed to that call's adapter.
     */
    NewsLetterClickListener newsLetterClickListener = null;
    private String companyID;
    /**
     * Guard for the scroll listener: true from when a placeholder row is added until the delayed
     * task clears it, so only one placeholder is pending at a time.
     */
    boolean isLoading=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_news_letter2, container, false);
        iNewsLetterPresenter = new NewsLetterPresenter(this);
        initViews(view);
        initListeners();
        initText();
        iNewsLetterPresenter.getLatestNewsLetterByPage(1,10);
        // The language preference defaults to en-US, and only a stored code containing "my" passes
        // the inflated tree to the app font changer; this runs after initText, so the texts are
        // already set.
        SharedPreferences sharedPreferences =WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        if(sharedPreferences.getString("current_language","en-US").contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) view);
        }
        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1240 is the request code used when a tapped item opens NewsLetterInfoActivity; the page
        // counters are reset before page 1 is requested again.
        if ((requestCode == 1240)&&(resultCode == getActivity(). RESULT_CANCELED)){
            iNewsLetterPresenter.resetPageIndicesForReload();
           iNewsLetterPresenter.getLatestNewsLetterByPage(1,10);

        }
    }

    /*Search Option*/
    //filter  search news
    void filter(String text) {
        // Matching is a substring test on the lowercased post title, and the caller lowercases the
        // query, so a title "Safety" matches "saf"; an empty query matches every post.
        ArrayList<CompanyPostModel> temp = new ArrayList<>();
        for (CompanyPostModel d : data) {
            if (d.getPostTitle().toLowerCase().contains(text)) {
                temp.add(d);
            }
        }
        if (temp.isEmpty()) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
        }
        if (mAdapter!= null){
            mAdapter.updateList(temp,true);
        }
        // The filtered list is pushed with the flag true, and when the query is empty the same
        // full list is then pushed again with false.
        if((mAdapter!= null) &&(text.equalsIgnoreCase(""))){
            mAdapter.updateList(temp,false);
        }
    }

    //init views
    private void initViews(View view) {
        // The toolbar title is only set when the host is HomeActivity.
        if(getActivity()!=null) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setToolbarTitle(ResourceUtility.getString("newsletterTxt", "NEWSLETTER"));
            }
        }
        /*Search Part*/
        inputSearch = view.findViewById(R.id.newsLetterSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing before the first page arrives is ignored because data is still null.
                if(data!=null) {
                    filter(editable.toString().toLowerCase());
                }
            }
        });
        searchNewsBtn = view.findViewById(R.id.search_btn_nl);

        noDataNewletterTV = view.findViewById(R.id.noDataNewsletter);

        noDataNewletterTV.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.news_letter_progress_bar);
        progressBar.setVisibility(View.GONE);
        newsRecyclerView = view.findViewById(R.id.newsLetterRecyclerView);

        RecyclerView.RecycledViewPool recycledViewPool = newsRecyclerView.getRecycledViewPool();
        // A maximum of 0 for view type 0 keeps no recycled holders of that type in the pool, so
        // each is created fresh when it scrolls back.
        recycledViewPool.setMaxRecycledViews(0,0);

        newsRecyclerView.setHasFixedSize(true);
        // Gives every child full width and wrap-content height by default.
        mLayoutManager = new LinearLayoutManager(getActivity()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }};
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        newsRecyclerView.setLayoutManager(mLayoutManager);

        try{
            // The company id is read from the host intent's "companyid" extra; if getActivity() is
            // null, the exception is caught and companyID stays null.
            companyID = getActivity().getIntent().getStringExtra("companyid");
        }catch (Exception ex){
            ex.printStackTrace();
        }



    }

    //init listeners
    private void initListeners() {
        searchNewsBtn.setOnClickListener(this);
    }

    //init text
    private void initText(){
        noDataNewletterTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
        inputSearch.setHint(ResourceUtility.getString("Search", "Search"));
    }

    //set progress bar
    @Override
    public void onSetProgressBarVisibility(int visibility) {
        // Calls that arrive while progressBar is still null are ignored.
        if(progressBar != null)
        progressBar.setVisibility(visibility);
    }

    @Override
    public void showNewsletterItems(ArrayList<CompanyPostModel> dataList) {
        data = dataList;
        // Tapping an item opens the detail screen with request code 1240, which onActivityResult
        // checks; loadMoreNewsLetter requests page 1 with 10 posts.
        newsLetterClickListener = new NewsLetterClickListener() {
            @Override
            public void onNewsLetterClicked(CompanyPostModel newsLetter) {
                startActivityForResult(new Intent(NewsLetterFragment.this.getActivity(), NewsLetterInfoActivity.class).putExtra("companyPostId",newsLetter.getCompanyPostID()), 1240);
            }

            @Override
            public void loadMoreNewsLetter() {
                iNewsLetterPresenter.getLatestNewsLetterByPage(1,10);
            }
        };
        mAdapter = new NewsLetterAdapter(dataList,newsLetterClickListener,getActivity());
        newsRecyclerView.setAdapter(mAdapter);
        // The empty-state label follows the adapter's item count.
        if(mAdapter.getItemCount() == 0){
            onEmptyData(true);
        }else{
            onEmptyData(false);
        }

    }

    @Override
    public void reloadRecyclerView(ArrayList<CompanyPostModel> dataListMain) {
        if(dataListMain.isEmpty()){
            onEmptyData(true);
        }else{
            onEmptyData(false);
        }
        // Needs mAdapter from an earlier showNewsletterItems call.
        mAdapter.updateList(dataListMain,true);
    }

    @Override
    public void onError(String message, int errorCode) {
        DialogUtility dialogUtility = new DialogUtility();
        // Only two codes are handled: 401 shows a re-login dialog with the message, and 1 passes
        // the message to the presenter's network-failure handling; any other code gets no
        // feedback.
        if(errorCode == 401){
            dialogUtility.onRelogin(getActivity(),message, ResourceUtility.getString("Error", "Error"));
        }else if(errorCode == 1){
            iNewsLetterPresenter.onNetworkFailedExpired(this,message);
        }
    }

    @Override
    public void loadMoreNewsLatter(ArrayList<CompanyPostModel> dataListMain,boolean eof) {
        // When eof is false, the new list is given to the adapter and the whole list is redrawn;
        // at the end of the feed, the adapter receives null with the flag false.
        if(!eof){
            mAdapter.updateList(dataListMain,false);
            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter.updateList(null,false);
        }

    }

    //on empty data
    private void onEmptyData(boolean isEmpty){
        if(isEmpty){
            noDataNewletterTV.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
            noDataNewletterTV.setVisibility(View.VISIBLE);
        } else {
            noDataNewletterTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.search_btn_nl){
            // The button search goes through the presenter with the raw, not lowercased, text and
            // the current list, unlike the keystroke filter.
            iNewsLetterPresenter.searchNews(inputSearch.getText().toString(),data);
        }
    }

    /**
     * Calls loadMore once the last item is fully visible, e.g. position 9 of 10 posts; isLoading
     * blocks repeats until the delayed task resets it, and data must be set before scrolling
     * because its size is read.
     */
    private void initScrollListener() {
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);             }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading ) {
                    if ( linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == data.size() - 1) {
                        loadMore();
                        isLoading = true;
                    }
                }
            }
        });
    }

    private void loadMore() {
        // temporary null entry acts as the loading placeholder row
        data.add(null);
        // After the null is appended, it sits at the old size, e.g. index 10 for 10 posts.
        mAdapter.notifyItemInserted(data.size() - 1);

        final Handler handler = new Handler();
        // After 2000 ms on the thread that created the Handler, the placeholder is removed from
        // the end; with 10 posts, scrollPosition is 10, the index it held.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                data.remove(data.size() - 1);
                int scrollPosition = data.size();
                mAdapter.notifyItemRemoved(scrollPosition);
                int currentSize = scrollPosition;
                int nextLimit = currentSize + 10;



                while (currentSize - 1 < nextLimit) {
                    currentSize++;
                }

                mAdapter.notifyDataSetChanged();
                // isLoading is cleared only here, so a later scroll can add the next placeholder.
                isLoading = false;
            }
        }, 2000);
    }


    /**
     * Callbacks the adapter receives from showNewsletterItems: one for a tapped post and one for
     * requesting more posts.
     */
    public interface NewsLetterClickListener{
        void onNewsLetterClicked(CompanyPostModel newsLetter);
        void loadMoreNewsLetter();
    }

}
