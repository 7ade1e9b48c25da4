/*
 * Shows the user's cases in a vertical list and lets them open a case, start a new message, mark
 * cases and delete them. initViews creates a GetConnectMainDataPresenterImpl with Config.TOKEN and
 * asks it for the list right away. The presenter answers through this fragment's
 * IConnectRecyclerView callbacks: onLoad, onEmptyData, the progress callback and the error
 * callbacks. Results from the screens this fragment starts are passed back to the presenter. The
 * host is always cast to HomeActivity, whose delete button this fragment switches on and off.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.CaseViewAdapter;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.ConnectMainViewModel;
import com.alvonia.wovo.presenter.GetConnectMainDataPresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IConnectRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ConnectActivity extends Fragment implements IConnectRecyclerView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the new-message screen. onActivityResult passes it on to the presenter
     * together with 1002 below, so the presenter can tell which screen returned.
     */
    private final int REQUEST_CODE_CASE_REFRESH = 1001;
    private final int REQUEST_CODE_CASE_REFRESH_MESSAGE_VIEW = 1002;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CaseViewAdapter mAdapter;
    private FloatingActionButton floatingActionButton;
    private ImageButton newMessageButton;
    private TextView actionbarHeaderTV;
    private TextView noDataCaseTextView;
    private TextView recentTxtView;
    private CustomProgress progressBar;
    /**
     * Company id taken from the host HomeActivity's company model. It stays null when that model
     * is null, and is then sent as a null "companyid" extra.
     */
    private String companyID;

    /**
     * Presenter that fetches and deletes cases and answers through the callbacks below. It is
     * created in initViews, so anything that uses it needs the view to have been created first.
     */
    private GetConnectMainDataPresenterImpl CMDPresenter;

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.connect_activity, container, false);
        // initViews must run before initListeners, because the listener is set on the floating
        // action button that initViews looks up.
        initViews(view);
        initListeners();
        return view;
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is turned off, so swiping does not start a refresh.
        swipeRefreshLayout.setEnabled(false);
        actionbarHeaderTV = (TextView) view.findViewById(R.id.mytext);
        noDataCaseTextView = (TextView) view.findViewById(R.id.noDataCase);
        newMessageButton = (ImageButton) view.findViewById(R.id.newMessageButton);
        recentTxtView = (TextView) view.findViewById(R.id.recentTxtView);

        // initialize presenter
        CMDPresenter = new GetConnectMainDataPresenterImpl(this, Config.TOKEN);

        recyclerView = (RecyclerView) view.findViewById(R.id.message_case_recyclerView);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.id_floating_action_button);

        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                //force height of viewHolder here, this will override layout_height from xml
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };

        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);

        // Rows get MATCH_PARENT width and WRAP_CONTENT height from the overridden layout manager
        // above.
        recyclerView.setLayoutManager(mLayoutManager);
        // Progress dialog is created once and reused for every request. It is made non-cancelable.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        // Request data
        CMDPresenter.getConnectListData(Config.TOKEN);
        recentTxtView.setText(ResourceUtility.getString("RecentTxt", "Recent"));
        // The host is cast to HomeActivity, so this fragment works only inside that activity. The
        // company id is read only when its model exists.
        if (((HomeActivity) getActivity()).companyModel != null){
            companyID = ((HomeActivity) getActivity()).companyModel.getId();
        }
    }

    private void initListeners() {

        // The tap is only reported to the presenter. launchNewMessageActivity is the callback that
        // opens the screen.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CMDPresenter.onNewMessageFABClick();
            }
        });
    }

    private void initText() {
        actionbarHeaderTV.setText(ResourceUtility.getString("connectTxt", "CONNECT").toUpperCase());// update the title dynamically

    }


    /**
     * Each call builds a new adapter and click listener, replacing any earlier ones. The
     * empty-state views follow the item count: 0 items shows the no-data text and hides the Recent
     * header.
     */
    @Override
    public void onLoad(final ArrayList<ConnectMainViewModel> mDataset) {

        mAdapter = new CaseViewAdapter(mDataset, getActivity(), this);

        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (mAdapter.getItemCount() == 0) {
            onEmptyData(true);
        } else {
            onEmptyData(false);
        }


        mAdapter.setOnItemClickListener(new CaseViewAdapter.MyClickListener() {

            @Override
            public void onItemClick(int position, View v) {

                // A short tap is handled entirely by the adapter at that position. A long tap goes
                // to addLongClickDelete along with the tapped view.
                mAdapter.changeFavStarImage(position);

            }

            @Override
            public void onItemLongClick(int position, View v) {
                mAdapter.addLongClickDelete(position, v);
            }
        });
    }

    @Override
    public void onRefresh() {

        
    }
    @Override
    public void launchNewMessageActivity() {
        // Passes the company id to the new screen. The screen is started for result with 1001 so
        // that its return reaches onActivityResult.
        Intent intent = new Intent(getActivity(), ConnectNewMessageActivity.class);
        intent.putExtra("companyid", companyID);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent,REQUEST_CODE_CASE_REFRESH);
    }

    @Override
    public void showCaseClosedSurvey(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code. The presenter tells the
        // new-message (1001) and message-view (1002) returns apart.
        CMDPresenter.onBackFromMessage(requestCode, resultCode, data);
    }

    /**
     * Follows the same path as the floating button, for a click handler that takes a View.
     */
    public void newMessageClick(View view) {
        CMDPresenter.onNewMessageFABClick();

    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        // Only VISIBLE and INVISIBLE are acted on; GONE or any other value leaves the dialog as it
        // is. The dialog is shown on the host activity's fragment manager with an empty tag.
        if (progressBar != null) {

            if (visibility == View.VISIBLE) {

                progressBar.show(getActivity().getSupportFragmentManager(),"");

            } else if (visibility == View.INVISIBLE) {

                progressBar.dismiss();
            }
        }
    }

    @Override
    public void onSurveySubmitted(int caseId, int caserating) {


    }

    @Override
    public void launchMessageView(int caseID, String messageTypeName, boolean isClosed, boolean isSurveyCompleted, boolean isShowRateButton) {
        Intent intent = new Intent(getActivity(), MessageActivity.class);

        //Pass ID to next activity
        intent.putExtra("caseID", caseID);
        // The rate-button flag is sent under the key "caseRating". The screen is started with 1002
        // so that its result reaches onActivityResult.
        intent.putExtra("isClosed", isClosed);
        intent.putExtra("isSurveyCompleted", isSurveyCompleted);
        intent.putExtra("messageTypeName", messageTypeName);
        intent.putExtra("caseRating", isShowRateButton);
        startActivityForResult(intent,REQUEST_CODE_CASE_REFRESH_MESSAGE_VIEW);
    }

    @Override
    public void onError(String error) {

        DialogUtility DU = new DialogUtility();
        // onRelogin gets the error message and a localised "Error" title.
        DU.onRelogin(getActivity(), error, ResourceUtility.getString("Error", "Error"));
    }

    @Override
    public void onConnectionFailedError(String exceptionMessage) {

        DialogUtility DU = new DialogUtility();
        // The presenter, not this fragment, builds the connection-failure dialog using the host
        // activity.
        CMDPresenter.showConnectionFailedError(getActivity(), exceptionMessage);
    }

    @Override
    public void onServerError(String error) {

        CMDPresenter.onServerError(getActivity(), error);
    }

    /**
     * true shows the localised no-data text and hides the Recent header; false does the reverse.
     * The text is set only when it is shown.
     */
    @Override
    public void onEmptyData(boolean b) {

        if (b) {

            noDataCaseTextView.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
            noDataCaseTextView.setVisibility(View.VISIBLE);
            recentTxtView.setVisibility(View.GONE);
        } else {

            noDataCaseTextView.setVisibility(View.GONE);
            recentTxtView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume (){
        super.onResume();
        // On every resume, the application-wide context is pointed at this host activity.
        WovoApplication.getInstance().setContext(getActivity());
    }

    /**
     * Forwards to the host HomeActivity.
     */
    public void setDeleteButton(boolean b){

        ((HomeActivity)getActivity()).setDeleteButton(b);
    }

    /**
     * Needs onLoad to have run first, since mAdapter is null until then.
     */
    public void removeDeleteSelection(){
        mAdapter.refreshListBack();
    }

    @Override
    public void onStop() {
        // Whenever the fragment stops, the host's delete button is hidden.
        super.onStop();
        ((HomeActivity)getActivity()).setDeleteButton(false);
    }

    /**
     * Counts the cases marked for deletion to pick the title. With 5 cases and 2 marked, the title
     * is "Delete selected case/s?"; with all 5 marked, it is "Delete all cases?". When none are
     * marked, no dialog appears. An empty list also shows nothing: 0 equals 0, but the flag stays
     * false.
     */
    public void showDeleteCaseConfirmation(){

        String deleteCaseConfirmationTxt = ResourceUtility.getString("deleteOneHeaderTxt", "Delete selected case/s?");
        boolean caseSelectedForDelete = false;
        int selectedCount = 0;
        for (int i = 0; i < mAdapter.mDataset.size(); i ++) {

            if (mAdapter.mDataset.get(i).isToDelete()) {

                selectedCount += 1;
                caseSelectedForDelete = true;
            }
        }

        if (selectedCount == mAdapter.mDataset.size()){

            deleteCaseConfirmationTxt = ResourceUtility.getString("deleteAllHeaderTxt", "Delete all cases?");

        }

        if(caseSelectedForDelete) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(deleteCaseConfirmationTxt)
                    .setMessage(ResourceUtility.getString("deleteCaseConfirmationTxt", "Your managers will still have record of deleted cases but they will no longer be able to respond in those cases"))
                    .setPositiveButton(ResourceUtility.getString("ok", "Yes"), new DialogInterface.OnClickListener() {
                        // Only the Yes button deletes, through the adapter. No has no listener and
                        // just closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with delete

                            mAdapter.deleteCases();
                        }
                    })
                    .setNegativeButton(ResourceUtility.getString("cancel", "No"), null)

                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Sends the JSON array of cases to the presenter's delete request. The host's delete button is
     * hidden at once, without waiting for the result.
     */
    public void callCaseDeleteAPI(JSONArray arrayDeletedCases){

        CMDPresenter.deleteCases(arrayDeletedCases);
        ((HomeActivity)getActivity()).setDeleteButton(false);
    }

    /**
     * Marks or unmarks every case for deletion through the adapter. Like the other adapter calls,
     * this needs onLoad to have run.
     */
    public void checkAllCases(boolean toCheck){
        mAdapter.selectAllCasesForDelete(toCheck);

    }

}
