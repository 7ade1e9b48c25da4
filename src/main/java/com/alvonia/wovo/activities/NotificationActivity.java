/*
 * Shows the user's notification feed. onCreate builds the toolbar and the list, then subscribes to
 * NotificationViewModel and treats each value it publishes as either the word "error" or a JSON
 * document. setNotificationList turns that JSON into NotificationModel rows, gives them to
 * NotificationListAdapter, and posts a read update for each unread broadcast. launchDeepLink and
 * launchHomeActivityEvent are the public entry points that open the screen for a notification, or
 * hand a result back to the launching screen. Both POST helpers build the same UpdateNewsFeed
 * request and only log the outcome.
 */
package com.alvonia.wovo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.NotificationListAdapter;
import com.alvonia.wovo.model.NotificationModel;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.viewmodel.NotificationViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends MainActivity {

    private RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    private NotificationListAdapter adapter;
    private TextView nodataText;
    private int readCount,unreadCount;
    private static final String LOG_TAG = "NotificationActivity";
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initToolbar();
        initViews();
        initText();

        // The language code is stored in the "keepLogged" preferences and defaults to "en-US". Any
        // code containing "my" swaps the fonts of every view under the content root, so this must
        // run after setContentView and the init calls have created those views.
        String currentLang = WovoApplication.getInstance().getContext().
                getSharedPreferences("keepLogged",
                        MODE_PRIVATE).getString(
                "current_language", "en-US");

        if(currentLang.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }

        // Starts an asynchronous fetch; rows appear only when the view model publishes a value.
        populateNotificationList();

        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

    }

    private void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.notificationRecyclerView);
        nodataText = (TextView) findViewById(R.id.nodataText);

        recyclerView.setHasFixedSize(true);

        // Overrides the default item params so each row fills the width and wraps its height.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
        }};

        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void initText() {
        nodataText.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (myToolbar != null) {
            myToolbar.setTitle(null);
        }
        // Registering the toolbar as the action bar is what lets getSupportActionBar work below.
        // The built-in title is cleared so only toolbarTitle shows the localised text.
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(null);

        toolbarTitle = ((TextView) myToolbar.findViewById(R.id.toolbarTitle));
        toolbarTitle.setText(ResourceUtility.getString("notification","Notification"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void populateNotificationList() {

        // The view model is scoped to this activity, so it survives configuration changes.
        // getNotificationFeed still runs on every onCreate, so a rotation requests the feed again.
        final NotificationViewModel notificationViewModel =
                ViewModelProviders.of(this).get(NotificationViewModel.class);
        notificationViewModel.getNotificationFeed(this);
        notificationViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {


                // Failure is signalled by the literal "error", compared ignoring case. Any other
                // value goes to the JSON parser, which shows the no-data text itself if parsing
                // fails.
                if(!s.equalsIgnoreCase("error")) {
                    nodataText.setVisibility(View.GONE);
                    setNotificationList(s);
                }
                else {
                    nodataText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setNotificationList(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);

            // Both counts default to 0 when their key is absent.
            readCount = (jsonObject.has("readCount"))?jsonObject.getInt("readCount"):0;
            unreadCount = (jsonObject.has("unreadCount"))?jsonObject.getInt("unreadCount"):0;

            // Without a notificationDatas key, the adapter is left as it was and only the no-data
            // text is shown.
            if(jsonObject.has("notificationDatas")) {
                nodataText.setVisibility(View.GONE);
                List<NotificationModel> notificationModelList = new ArrayList<>();

                JSONArray notificationDatas = jsonObject.getJSONArray("notificationDatas");

                // id, age, isRead, message and type are required, while eventTime is optional. A
                // missing or mistyped required key throws JSONException, and the catch below then
                // drops the whole list, not just that item.
                for (int i = 0; i < notificationDatas.length(); i++) {
                    NotificationModel notificationModel = new NotificationModel();

                    JSONObject jsonObjectNews = notificationDatas.getJSONObject(i);

                    notificationModel.setNotificationID(jsonObjectNews.getString("id"));
                    notificationModel.setNotificationCreated(jsonObjectNews.getString("age"));
                    notificationModel.setNotificationIsRead(jsonObjectNews.getBoolean("isRead"));
                    notificationModel.setNotificationMessage(jsonObjectNews.getString("message"));
                    notificationModel.setNotificationType(jsonObjectNews.getString("type"));

                    if(jsonObjectNews.has("eventTime")) {
                        notificationModel.setEventDateTime(jsonObjectNews.getString("eventTime"));
                    }

                    notificationModelList.add(notificationModel);
                }

                // The adapter is set before broadcasts are reported as read, and the local isRead
                // flags are not changed by those calls.
                populateNotificationView(notificationModelList);
                readBroadcastAutomatically(notificationModelList);

            } else
                setNoData();

        } catch (JSONException e) {
            // Any parse failure falls back to the no-data text.
            e.printStackTrace();
            setNoData();
        }

    }

    /**
     * Sends one update for each unread item whose type equals "BroadCast" ignoring case. For
     * example, two unread broadcasts plus one read broadcast send two requests, in list order,
     * without waiting for replies.
     */
    private void readBroadcastAutomatically(List<NotificationModel> modelList) {

        for(int i=0;i<modelList.size();i++) {

            if(modelList.get(i).getNotificationType()
                    .equalsIgnoreCase("BroadCast")
                    && !modelList.get(i).getNotificationIsRead()){
                callBroadcastRead("BroadCast",modelList.get(i).getNotificationID());
            }
        }
    }

    private void callBroadcastRead(final String type, final String notificationID)
    {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(this).getRequestQueue();

        // Parameters are appended straight to the query string: type "BroadCast" and id "42" give
        // UpdateNewsFeed?type=BroadCast&id=42. No params are supplied, so the form content type
        // below only sets the header on an empty body.
        final String url = Config.WOVO_API + "api/NewsFeed/UpdateNewsFeed"
                + "?type="+type
                +"&id="+ notificationID;

        Logger.log(LOG_TAG, url + " : start : url");

        // The reply body is ignored. Success and failure are only logged, so the user sees nothing
        // either way.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                Log.d("error", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return NetworkUtils.getHeaders();
            }
        };

        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        requestQueue.add(request);
    }

    /**
     * The type must match a case exactly, unlike the case-insensitive check in
     * readBroadcastAutomatically, and unknown types do nothing. The survey, Connect, Payslip and
     * newsletter cases open a new screen. Each passes the id as "companyPostId", except Connect,
     * which uses "caseID".
     */
    public void launchDeepLink(String type, int notificationID){

        switch(type) {
            case "InDashBoardSurvey":
                startActivity(new Intent(NotificationActivity.this, SurveyMain.class)
                .putExtra("startedFrom", HomeActivity.class.toString())
                .putExtra("type", "navigationInternal")
                .putExtra("companyPostId", notificationID));
                break;

            case "Connect":
                startActivity(new Intent(NotificationActivity.this, MessageActivity.class)
                        .putExtra("startedFrom", HomeActivity.class.toString())
                        .putExtra("type", "navigationInternal")
                        .putExtra("caseID", notificationID));
                break;

            case "Payslip":
                startActivity(new Intent(NotificationActivity.this, PayslipInfoActivity.class)
                        .putExtra("startedFrom", HomeActivity.class.toString())
                        .putExtra("type", "navigationInternal")
                        .putExtra("homepage", true)
                        .putExtra("companyPostId", notificationID));
                break;

            case "NewsLetters":
                startActivity(new Intent(NotificationActivity.this, NewsLetterInfoActivity.class)
                        .putExtra("startedFrom", HomeActivity.class.toString())
                        .putExtra("type", "navigationInternal")
                        .putExtra("companyPostId", notificationID));
                break;

            case "Survey":
                startActivity(new Intent(NotificationActivity.this, SurveyMain.class)
                        .putExtra("startedFrom", HomeActivity.class.toString())
                        .putExtra("type", "navigationInternal")
                        .putExtra("companyPostId", notificationID));
                break;

            // Event reminders only post the update and stay on this screen.
            case "EventReminder":
                updateNewsFeedCall(type,notificationID);
                break;

            // BroadCast and AreYouSafe return to the launching screen instead. The id travels in
            // the result intent with a HomeActivity result code, and finish closes this screen.
            // The caller receives it only if it started this activity for a result.
            case "BroadCast":

                Log.d("----broadcast ","broadcast called 1");

                Intent resultIntent = new Intent();
                resultIntent.putExtra("companyPostId", notificationID);
                setResult(HomeActivity.RESULT_BROADCAST, resultIntent);
                finish();
                break;

            case "AreYouSafe":

                Intent resultIntentSafe = new Intent();
                resultIntentSafe.putExtra("companyPostId", notificationID);
                setResult(HomeActivity.RESULT_AREYOUSAFE, resultIntentSafe);
                finish();
                break;
        }
    }

    /**
     * Same request as callBroadcastRead, but takes the int id that launchDeepLink receives.
     */
    private void updateNewsFeedCall(final String type, final int id)
    {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(this).getRequestQueue();

        final String url = Config.WOVO_API + "api/NewsFeed/UpdateNewsFeed"
                + "?type="+type
                +"&id="+id;

        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                Log.d("error", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return NetworkUtils.getHeaders();
            }
        };

        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        requestQueue.add(request);
    }

    private void setNoData() {
        nodataText.setVisibility(View.VISIBLE);
    }

    /**
     * Each parse replaces any previous adapter. An empty notificationDatas array reaches this
     * point and ends in the no-data text.
     */
    private void populateNotificationView(List<NotificationModel> notificationModelList) {

        adapter = new NotificationListAdapter(this, notificationModelList);
        recyclerView.setAdapter(adapter);

        if(adapter.getItemCount() == 0)
            setNoData();

    }

    /**
     * Opens the calendar on the given day, month and year, passed through unchanged, with the
     * notification flag set and the id as companyPostId.
     */
    public void launchHomeActivityEvent(int day, int month, int year, int id) {

        Intent intent = new Intent(NotificationActivity.this, CalendarActivity.class);
        intent.putExtra("notification", true);
        intent.putExtra("day", day);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        intent.putExtra("companyPostId", id);
        startActivity(intent);
    }
}
