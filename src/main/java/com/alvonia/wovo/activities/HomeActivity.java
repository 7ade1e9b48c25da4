/*
 * Hosts the main screen after login. Top-level screens replace each other in frame_container with
 * a cleared back stack, while the broadcast list and event detail are pushed on top. The module
 * menu is built by HomePresenterImpl, either from the CompanyModel extra or after the company
 * details are fetched, and is kept in companyModeules. The grid clicks, badge updates and
 * notification receiver all read that array. Launch extras, notification results and in-app
 * broadcasts all lead to openBroadcast, launchDeepLink, launchEventDetailFragment or the
 * presenter's are-you-safe load. The toolbar delete and select-all controls act on the current
 * fragment only when it is ConnectActivity.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.CustomGridViewActivity;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.CompanyModulesModel;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.model.Event;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.HomePresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IHomePageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hub after login: the news feed (HomeFragment) first, the company module menu built by
 * HomePresenterImpl, and the screens the menu leads to, all inside frame_container. The toolbar
 * opens notifications and the profile, and shows the delete controls of the Connect list.
 */
public class HomeActivity extends MainActivity implements IHomePageView {

    /**
     * Tag passed to Logger for the start, end and error lines of requests made here.
     */
    private static final String LOG_TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code for NotificationActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_NOTIFICATION = 10003;
    /**
     * Result code after which onActivityResult loads the are-you-safe message for the returned
     * post id.
     */
    static final int RESULT_AREYOUSAFE = 10004;
    /**
     * Result code after which onActivityResult opens the returned broadcast.
     */
    static final int RESULT_BROADCAST = 10005;

    /**
     * The event last opened in a detail screen; CalFragment, CalendarActivity and
     * CalendarRecyclerAdapter set it.
     */
    public static Event mSelectedEvent;

    /**
     * Comes from the launch extra or onCompanyAPISuccess. It is passed on to the profile and
     * settings screens.
     */
    CompanyModel companyModel;
    /**
     * Null until the menu is first built. checkCompanyModules and the notification receiver test
     * this.
     */
    private CompanyModulesModel[] companyModeules;
    private HomePresenterImpl homePresenter;

    private TextView toolbarTitle;
    private ImageButton deleteButton;
    private AppCompatCheckBox checkBox;
    private LinearLayout menuPanel;
    private CustomGridViewActivity menuAdapter;
    private ProgressBar progressBar;
    // Id of the broadcast to show when the broadcast list arrives; 0 when none is waiting.
    private int pendingBroadcastId;

    /**
     * A single shared instance, so setDeleteButton can detach and reattach the same listener.
     */
    private final CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Select-all applies only while the Connect list is the shown screen.
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof ConnectActivity) {
                ((ConnectActivity) fragment).checkAllCases(isChecked);
            }
        }
    };

    /**
     * Receives the "notification-event" broadcasts NotificationReceiver sends while the app is in
     * front: "areyousafe" carries the post id (as a string), other types raise a menu badge.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (type == null) {
                return;
            }
            // The extra may arrive as a number or as a string, so it is turned into a string
            // before parsing. A missing or unreadable value such as "abc" leaves 0.
            int companyPostId = 0;
            try {
                Object id = intent.getExtras().get("companyPostId");
                if (id != null) {
                    companyPostId = Integer.parseInt(String.valueOf(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A badge needs the module list, so it is only raised once the menu has been built.
            if (type.equalsIgnoreCase("areyousafe") || companyModeules != null) {
                homePresenter.processInAppNotification(type, companyPostId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Hands this activity to WovoApplication as its context. onResume does the same again
        // after other screens.
        WovoApplication.getInstance().setContext(this);

        // Launches from a notification or a cold start carry no token in memory.
        if (Config.TOKEN.equalsIgnoreCase("") || getIntent().hasExtra("notification")) {
            // Restores the token from the "keepLogged" preferences when memory holds none, or when
            // a notification launched the screen.
            Config.TOKEN = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("token", "");
        }

        homePresenter = new HomePresenterImpl(this);
        if (getIntent().hasExtra("CompanyModel")) {
            // When present, this model lets checkCompanyModules build the menu without a network
            // call.
            companyModel = getIntent().getParcelableExtra("CompanyModel");
        }

        initToolbar();
        initViews();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Screens pushed over the feed set their own titles; the feed does not.
                if (getCurrentFragment() instanceof HomeFragment) {
                    // Resets the title when popping the back stack returns to the feed.
                    setToolbarTitle(getHomeTitle());
                }
            }
        });

        // Runs only on a fresh start. After recreation the fragment manager restores the shown
        // screen, and the launch extras are not replayed.
        if (savedInstanceState == null) {
            showTopFragment(new HomeFragment(), getHomeTitle());
            handleNotificationExtras();
        }
        // Runs on every create, including recreation, because companyModeules is not saved.
        checkCompanyModules();

        if (getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US").contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content));
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is cleared, so only toolbarTitle shows text.
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        deleteButton = (ImageButton) toolbar.findViewById(R.id.home_delete_icon);
        checkBox = (AppCompatCheckBox) toolbar.findViewById(R.id.home_checkbox);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof ConnectActivity) {
                    ((ConnectActivity) fragment).showDeleteCaseConfirmation();
                }
            }
        });
        checkBox.setOnCheckedChangeListener(selectAllListener);

        toolbar.findViewById(R.id.home_notification_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NotificationActivity answers BroadCast and AreYouSafe items with a result.
                startActivityForResult(new Intent(HomeActivity.this, NotificationActivity.class), REQUEST_CODE_NOTIFICATION);
            }
        });
        toolbar.findViewById(R.id.home_profile_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Parcelable cast selects the matching putExtra overload.
                startActivity(new Intent(HomeActivity.this, NewEditProfileActivity.class).putExtra("CompanyModel", (Parcelable) companyModel));
            }
        });
        toolbar.findViewById(R.id.home_menu_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu panel open and closed.
                menuPanel.setVisibility(menuPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        if (getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US").contains("my")) {
            changeToolBarFont((ViewGroup) toolbar);
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.home_progress_bar);
        menuPanel = (LinearLayout) findViewById(R.id.home_menu_panel);

        TextView homeItem = (TextView) findViewById(R.id.home_menu_home);
        homeItem.setText(getHomeTitle());
        homeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopFragment(new HomeFragment(), getHomeTitle());
            }
        });

        GridView menuGrid = (GridView) findViewById(R.id.home_menu_grid);
        // Starts with an empty array. showMenuItems and showNotificationBadge refresh it.
        menuAdapter = new CustomGridViewActivity(this, new CompanyModulesModel[0]);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes companyModeules, which is set together with the adapter's
                // data, so both hold the same array.
                openModule(companyModeules[position]);
            }
        });
    }

    private String getHomeTitle() {
        return ResourceUtility.getString("homeTxt", "Home");
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Shows a top-level screen: the back stack of the previous one is dropped.
     */
    private void showTopFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every entry, the first one included. From feed, then Connect, then a detail screen,
        // opening Calendar leaves only Calendar.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Not added to the back stack, so back from a top-level screen goes through
        // onBackPressed's return to the feed.
        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
        setToolbarTitle(title);
        menuPanel.setVisibility(View.GONE);
    }

    private void openModule(CompanyModulesModel module) {
        // The module's badge is cleared by its module name before the module opens.
        homePresenter.clearNotificationBadge(module.getModuleName());
        menuPanel.setVisibility(View.GONE);
        // The claim name picks the screen. An unknown name only closes the panel and clears the
        // badge.
        switch (module.getClaimName()) {
            case "Connect":
                showTopFragment(new ConnectActivity(), module.getModuleName());
                break;
            case "Newsletter":
                showTopFragment(new NewsLetterFragment(), module.getModuleName());
                break;
            case "Survey":
                showTopFragment(new SurveyFragment(), module.getModuleName());
                break;
            case "Calendar":
                showTopFragment(new CalFragment(), module.getModuleName());
                break;
            case "MyCompany":
                showTopFragment(new CompanyFragment(), module.getModuleName());
                break;
            case "Payslip":
                showTopFragment(new PayslipActivity(), module.getModuleName());
                break;
            case "Settings":
                // Settings and ELearning start activities, so frame_container keeps its current
                // screen.
                startActivity(new Intent(this, SettingsActivity.class).putExtra("CompanyModel", (Parcelable) companyModel));
                break;
            case "ELearning":
                startActivity(new Intent(this, ELearningActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A launch from a push notification (directly or through login) names what to show.
     */
    private void handleNotificationExtras() {
        String type = getIntent().getStringExtra("type");
        if (type == null) {
            // Through the login, a notification's type stands under "activity".
            type = getIntent().getStringExtra("activity");
        }
        if (type == null) {
            return;
        }
        // Defaults to 0 when the extra is missing.
        int companyPostId = getIntent().getIntExtra("companyPostId", 0);
        if (type.equalsIgnoreCase("areyousafe")) {
            homePresenter.getAreYouSafeMessage(companyPostId);
        } else if (type.equalsIgnoreCase("broadcast")) {
            openBroadcast(companyPostId);
        } else if (type.equalsIgnoreCase("connect")) {
            // A case notification carries its id under "caseID" rather than "companyPostId".
            launchDeepLink("Case", getIntent().getIntExtra("caseID", 0));
        } else if (type.equalsIgnoreCase("newsletter")) {
            launchDeepLink("NewsLetter", companyPostId);
        } else if (type.equalsIgnoreCase("survey")) {
            launchDeepLink("Survey", companyPostId);
        } else if (type.equalsIgnoreCase("payslip")) {
            launchDeepLink("PaySlip", companyPostId);
        } else if (type.equalsIgnoreCase("CalendarEvent")) {
            // Missing date extras default to 0.
            launchEventDetailFragment(getIntent().getIntExtra("day", 0), getIntent().getIntExtra("month", 0),
                    getIntent().getIntExtra("year", 0), companyPostId);
        }
    }

    /**
     * Makes sure the module menu is built: from the company model when there is one, otherwise
     * from the company details loaded by the presenter.
     */
    public void checkCompanyModules() {
        // The menu is already built, for example after onCompanyAPISuccess ran earlier.
        if (companyModeules != null) {
            return;
        }
        if (companyModel != null) {
            homePresenter.showMenuItems(companyModel);
        } else {
            // Falls back to the company code stored in the "keepLogged" preferences. It is empty
            // when none is stored.
            String companyCode = getSharedPreferences("keepLogged", MODE_PRIVATE).getString("companyCode", "");
            homePresenter.getCompanyDetails(companyCode);
        }
    }

    public CompanyModulesModel[] getCompanyModeules() {
        return companyModeules;
    }

    public void setToolbarTitle(String title) {
        // Ignored until initToolbar has found the title view.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    public void logoutApp() {
        homePresenter.onSignoutHandle(this);
    }

    /**
     * Opens a feed or featured item by its type and id.
     */
    public void launchDeepLink(String type, int id) {
        switch (type) {
            case "Case":
                // Each target receives this class's name under "startedFrom" and the id under a
                // key chosen by the type.
                startActivity(new Intent(this, MessageActivity.class)
                        .putExtra("startedFrom", HomeActivity.class.toString())
                        .putExtra("caseID", id));
                break;
            case "NewsLetter":
                startActivity(new Intent(this, NewsLetterInfoActivity.class)
                        .putExtra("startedFrom", HomeActivity.class.toString())
                        .putExtra("companyPostId", id));
                break;
            case "Survey":
                startActivity(new Intent(this, SurveyMain.class)
                        .putExtra("startedFrom", HomeActivity.class.toString())
                        .putExtra("companyPostId", id));
                break;
            case "PaySlip":
                // "homepage" makes PayslipInfoActivity load the payslip by its document id.
                startActivity(new Intent(this, PayslipInfoActivity.class)
                        .putExtra("startedFrom", HomeActivity.class.toString())
                        .putExtra("homepage", true)
                        .putExtra("companyPostId", id));
                break;
            case "BroadCast":
                // A broadcast has no screen of its own. It waits for the broadcast list to load.
                openBroadcast(id);
                break;
            default:
                break;
        }
    }

    private void openBroadcast(int companyPostId) {
        // The id waits in pendingBroadcastId until the presenter delivers the list to
        // showBroadCastItems. A second call before then replaces it.
        pendingBroadcastId = companyPostId;
        homePresenter.getAllBroadcast();
    }

    private void showBroadcastList() {
        // Pushed on the back stack, so back returns to the screen underneath.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_container, new BroadcastFragment(), "BROADCAST_TAG")
                .commit();
        setToolbarTitle(ResourceUtility.getString("broadcast", "Broadcast"));
    }

    /**
     * Loads the events of the day (month is 1-based) and opens the one with eventId in
     * EventDetailFragment.
     */
    public void launchEventDetailFragment(final int day, final int month, final int year, final int eventId) {
        RequestQueue queue = WFCVolleyRequest.getInstance(this).getRequestQueue();
        // The path order is month, year, day. Day 5, month 3 and year Y give
        // ".../GetDayEvents/3/Y/5".
        final String url = Config.WOVO_API + "api/CompanyEvents/GetDayEvents/" + month + "/" + year + "/" + day;
        Logger.log(LOG_TAG, url + " : start : url");
        // Hidden again in both the success and the error listener.
        onSetProgressBarVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        // Hidden before parsing, so every outcome of the response hides it.
                        onSetProgressBarVisibility(View.GONE);
                        Event event = null;
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The first event whose id matches is taken, and the loop stops there.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object.getInt("id") == eventId) {
                                    event = new Event();
                                    // The date string keeps the 0-based month Helper.isPastEvent reads.
                                    event.setDdMMYYYY(day + "-" + (month - 1) + "-" + year);
                                    event.setId(object.getInt("id"));
                                    event.setReminder(object.getInt("rsvpReminder"));
                                    event.setStatus(object.getInt("rsvp"));
                                    event.setTitle(object.getString("title"));
                                    event.setMessaage(object.getString("content"));
                                    // Only thumbnailUrl is optional. The other fields use throwing
                                    // getters, and any failure in the array or its fields lands in
                                    // the catch below.
                                    if (object.has("thumbnailUrl")) {
                                        event.setThumbnailUrl(object.getString("thumbnailUrl"));
                                    }
                                    event.setDateTime(object.getString("eventStartTime"));
                                    event.setEndTime(object.getString("eventEndTime"));
                                    event.setLocation(object.getString("location"));
                                    event.setImage(object.getString("eventImage"));
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when no event matched the id or the response could not be
                        // parsed.
                        if (event == null) {
                            new DialogUtility().onNormalDialog(HomeActivity.this, ResourceUtility.getString("noDataTxt", "No Data Available"));
                        } else {
                            showEventDetail(event);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                onSetProgressBarVisibility(View.GONE);
                // Authorization errors are handled inside NetworkUtils. Only other failures show
                // the generic message.
                if (!NetworkUtils.isHandledAuthorizationError(error, HomeActivity.this)) {
                    new DialogUtility().onNormalDialog(HomeActivity.this, ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."));
                }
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
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }

    private void showEventDetail(Event event) {
        // The static field is updated as well, so code that reads mSelectedEvent sees this event.
        mSelectedEvent = event;
        EventDetailFragment eventDetailFragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("SELECTED_EVENT", event);
        // The past flag is worked out from the 0-based date string built in
        // launchEventDetailFragment.
        args.putBoolean("isPastEvent", Helper.isPastEvent(event.getDdMMYYYY()));
        eventDetailFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, eventDetailFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setToolbarTitle(ResourceUtility.getString("calendarTxt", "Calendar"));
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void showBroadCastItems(ArrayList<CompanyPostModel> broadcastItems) {
        CompanyPostModel broadcast = null;
        // Looks up the waiting broadcast by its company post id.
        for (CompanyPostModel item : broadcastItems) {
            if (item.getCompanyPostID() == pendingBroadcastId) {
                broadcast = item;
                break;
            }
        }
        // Reset, so a later list load does not reopen this broadcast.
        pendingBroadcastId = 0;
        // A broadcast that is no longer listed leaves the user on the broadcast list.
        if (broadcast == null) {
            showBroadcastList();
            return;
        }
        // The title and content are HTML and are rendered through Html.fromHtml.
        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml(broadcast.getPostTitle()))
                .setMessage(Html.fromHtml(broadcast.getPostContent()))
                .setPositiveButton(ResourceUtility.getString("ok", "Ok"), null)
                .show();
    }

    @Override
    public void onError(String errorMessage, int requestCode) {
        DialogUtility dialogUtility = new DialogUtility();
        // A 401 asks the user to log in again. Other codes show the message, or the generic text
        // when it is empty.
        if (requestCode == 401) {
            dialogUtility.onRelogin(this, errorMessage, ResourceUtility.getString("Error", "Error"));
        } else if (requestCode == 1) {
            // No connection: the retry dialog repeats the failed request.
            homePresenter.onNetworkFailedExpired(this, errorMessage);
        } else {
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            }
            dialogUtility.onNormalDialog(this, errorMessage);
        }
    }

    @Override
    public void setDeleteButton(boolean visibility) {
        if (visibility) {
            deleteButton.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            // Unchecked without the listener, so leaving delete mode does not touch the list.
            checkBox.setOnCheckedChangeListener(null);
            // Resetting select-all here keeps the next delete mode from starting with it ticked.
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(selectAllListener);
        }
    }

    @Override
    public void showNotificationBadge(String caseId, CompanyModulesModel[] modules) {
        // The badge lives in the modules array, so storing and refreshing the array shows it.
        companyModeules = modules;
        menuAdapter.refreshData(modules);
    }

    @Override
    public void showMenuItems(CompanyModulesModel[] modules) {
        companyModeules = modules;
        menuAdapter.refreshData(modules);
    }

    @Override
    public void onCompanyAPISuccess(CompanyModel companyModel) {
        this.companyModel = companyModel;
        // Keeps the fetched model, then builds the menu from it just as for the launch extra.
        homePresenter.showMenuItems(companyModel);
    }

    @Override
    public void onCompanyFailure() {
        new DialogUtility().onNormalDialog(this, ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."));
    }

    @Override
    public void showEmergencyPopup(String message, HashMap<String, String> values) {
        StringBuilder contacts = new StringBuilder();
        // Entries are joined with a blank line between them, in the map's iteration order.
        // {"A":"1","B":"2"} may give "A\n1\n\nB\n2".
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (contacts.length() > 0) {
                contacts.append("\n\n");
            }
            contacts.append(entry.getKey()).append("\n").append(entry.getValue());
        }
        if (contacts.length() == 0) {
            contacts.append(ResourceUtility.getString("noDataTxt", "No Data Available"));
        }
        new AlertDialog.Builder(this)
                .setTitle(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(contacts.toString())
                .setPositiveButton(ResourceUtility.getString("ok", "Ok"), null)
                .show();
    }

    /**
     * The presenter passes the post content, its title and the post id.
     */
    @Override
    public void displayAreyouSafe(String selfID, String colleagueID, final int companyModuleID) {
        // The dialog cannot be dismissed by back or an outside touch, so one of the two answers
        // must be chosen.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml(colleagueID))
                .setMessage(Html.fromHtml(selfID))
                .setCancelable(false)
                .setPositiveButton(ResourceUtility.getString("imSafeTxt", "I am safe"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // true reports the user as safe. The negative button sends false.
                        homePresenter.callNotSafeAPI(companyModuleID, true);
                    }
                })
                .setNegativeButton(ResourceUtility.getString("notSafeTxt", "I am not safe"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        homePresenter.callNotSafeAPI(companyModuleID, false);
                        // Answering not safe also asks the presenter for the emergency contacts.
                        homePresenter.showEmergencyContactsNotSafe(ResourceUtility.getString("emergencyContactsTxt", "Emergency Contacts"));
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void startLoginScreen() {
        Intent intent = new Intent(this, NewLoginActivity.class);
        // Clears the task, so back cannot return to this screen after logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, and so are other codes.
        if (requestCode == REQUEST_CODE_NOTIFICATION && data != null) {
            int companyPostId = data.getIntExtra("companyPostId", 0);
            if (resultCode == RESULT_BROADCAST) {
                openBroadcast(companyPostId);
            } else if (resultCode == RESULT_AREYOUSAFE) {
                homePresenter.getAreYouSafeMessage(companyPostId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WovoApplication.getInstance().setContext(this);
        // Registered in onResume and unregistered in onPause, so in-app notifications are handled
        // only while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("notification-event"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu panel before anything else.
        if (menuPanel.getVisibility() == View.VISIBLE) {
            menuPanel.setVisibility(View.GONE);
            return;
        }
        Fragment fragment = getCurrentFragment();
        // While cases are selected for delete, back only leaves the selection.
        if (deleteButton.getVisibility() == View.VISIBLE && fragment instanceof ConnectActivity) {
            ((ConnectActivity) fragment).removeDeleteSelection();
            setDeleteButton(false);
            return;
        }
        // A broadcast shown full screen leaves full screen first instead of being popped.
        if (fragment instanceof BroadcastFragment && BroadcastFragment.app_in_fullscreen) {
            ((BroadcastFragment) fragment).onBackPressedFullScreen();
            return;
        }
        // Top-level screens other than the feed go back to the feed.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !(fragment instanceof HomeFragment)) {
            showTopFragment(new HomeFragment(), getHomeTitle());
            return;
        }
        // Pushed screens pop normally. On the feed with an empty stack, this leaves the activity.
        super.onBackPressed();
    }
}
