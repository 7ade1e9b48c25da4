/*
 * Builds and shows the app's modal AlertDialogs and turns each button press into a presenter
 * callback, a listener call, a logout or a screen change. Most methods follow the same path:
 * configure a non-cancelable dialog, show it, then read the saved language code and, when it
 * contains "my", replace the fonts inside the shown dialog's content view. Relogin and
 * network-failure prompts share static flags and weak references across all instances, so a new
 * prompt of either kind is suppressed while its flag is set and the earlier one is still on
 * screen. The relogin Login button posts a logout request; on success, error or setup failure
 * alike, it clears the session and restarts at the login screen in a fresh task. onNetworkFailed
 * files its caller under each presenter type it matches, so the Retry button can later reach that
 * presenter's retry method.
 */
package com.alvonia.wovo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.fragment.DialogFragment.ReleaseNotesPopUp;
import com.alvonia.wovo.fragment.DialogFragment.UpdatePopUp;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.IBroadcastPresenter;
import com.alvonia.wovo.presenter.IChangePasswordPresenter;
import com.alvonia.wovo.presenter.IEditProfilePresenter;
import com.alvonia.wovo.presenter.IFAQPresenter;
import com.alvonia.wovo.presenter.IGetConnectMainDataPresenter;
import com.alvonia.wovo.presenter.IHelpPresenter;
import com.alvonia.wovo.presenter.IHomePagePresenter;
import com.alvonia.wovo.presenter.ILoginPresenter;
import com.alvonia.wovo.presenter.IMessagePresenter;
import com.alvonia.wovo.presenter.IMyCompanyPresenter;
import com.alvonia.wovo.presenter.INewMessagePresenter;
import com.alvonia.wovo.presenter.INewsLetterPresenter;
import com.alvonia.wovo.presenter.IPasswordChangePresenter;
import com.alvonia.wovo.presenter.IRegisterPresenter;
import com.alvonia.wovo.presenter.IReportProblemPresenter;
import com.alvonia.wovo.presenter.ISettingsPresenter;
import com.alvonia.wovo.presenter.ISurveyPresenter;
import com.alvonia.wovo.presenter.IWelcomePresenter;
import com.alvonia.wovo.presenter.IforgotUserNamePresenter;
import com.alvonia.wovo.presenter.NewEditProfilePresenter;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class DialogUtility {
    private static final String LOG_TAG = DialogUtility.class.getSimpleName();
    /**
     * The presenter fields hold whatever onNetworkFailed, callConfirmActionDialog or
     * callNavigateBackDialog last stored. They live as long as this instance, unlike the static
     * flags, which every instance shares.
     */
    private IHomePagePresenter iHomePagePresenter;
    // Non-zero while a relogin / network-failure dialog is already on screen
    private static int dialogReloginCount = 0, onNetworkFailedCount = 0;
    // The network-failure dialog that set onNetworkFailedCount, held weakly
    private static WeakReference<AlertDialog> pendingNetworkDialog;
    // The relogin dialog that set dialogReloginCount, held weakly
    private static WeakReference<AlertDialog> pendingReloginDialog;
    private IChangePasswordPresenter iChangePasswordPresenter;
    private IEditProfilePresenter iEditProfilePresenter;
    private ISettingsPresenter iSettingsPresenter;
    private ILoginPresenter iLoginPresenter;
    private IPasswordChangePresenter iPasswordChangePresenter;
    private IRegisterPresenter iRegisterPresenter;
    private ISurveyPresenter iSurveyPresenter;
    private IFAQPresenter ifaqPresenter;
    private IMyCompanyPresenter iMyCompanyPresenter;
    private INewsLetterPresenter iNewsLetterPresenter;
    private IHelpPresenter iHelpPresenter;
    private IReportProblemPresenter iReportProblemPresenter;
    private IWelcomePresenter iWelcomePresenter;
    private IBroadcastPresenter iBroadcastPresenter;
    private IGetConnectMainDataPresenter iGetConnectMainDataPresenter;
    private INewMessagePresenter iNewMessagePresenter;
    private IMessagePresenter iMessagePresenter;
    private SharedPreferences.Editor editor;

    /** Whether the dialog is still there, showing and attached to a window of a live activity. */
    private static boolean isOnScreen(WeakReference<AlertDialog> reference) {
        AlertDialog dialog = reference != null ? reference.get() : null;
        return dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().getWindowToken() != null;
    }

    public void onRelogin(final Context context, String message, String title) {
        try {
            // A null context falls back to the application's context from WovoApplication.
            Context mContext = context != null ? context : WovoApplication.getInstance().getContext();

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // create() returns the dialog before it is shown, so title, message and button are set
            // on the dialog itself. The setButton form that takes only a label fills the positive
            // button slot.
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(title);
            alertDialog.setCanceledOnTouchOutside(false);
            // With both cancel paths off, the back key and outside touches cannot close it, so the
            // Login button is the only way out.
            alertDialog.setCancelable(false);
            alertDialog.setMessage(message);
            alertDialog.setButton(ResourceUtility.getString("login", "Login"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before the logout request so that a later relogin call can show its
                    // prompt again. The button press also closes this dialog.
                    dialogReloginCount = 0;
                    try {
                        // Passes the caller's context argument on to the logout flow, which uses
                        // it to start the login screen.
                        callSignoutAPI(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Only the first call while the flag is clear shows its dialog. Later calls still
            // build a dialog but never show it, so stacked relogin prompts collapse into one until
            // the Login button resets the flag, or the pending dialog is no longer on screen.
            if (!isOnScreen(pendingReloginDialog)) {
                dialogReloginCount = 0;
            }
            if (dialogReloginCount == 0) {
                alertDialog.show();
                pendingReloginDialog = new WeakReference<>(alertDialog);
            }
            // Set even when this call's dialog stayed hidden, marking a prompt as pending.
            // Example: a first call shows dialog A and sets 1. A second call while A is on screen
            // finds the flag at 1 and builds dialog B without showing it.
            dialogReloginCount = 1;


            // The language code comes from the "keepLogged" preferences, with "en-US" as the
            // default. A code containing "my" switches fonts, while the default "en-US" leaves
            // them unchanged.
            String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
            boolean burmese = language_code.contains("my");
            if (burmese) {
                // Looked up after show(), once the dialog has built its views. The font changer
                // walks this content view.
                ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
                WovoApplication.fontChanger.replaceFonts(contentView);
            }

        } catch (Exception e) {
            Logger.error(LOG_TAG, "onRelogin : error : " + e.toString());
        }
    }

    /**
     * Sends a logout POST, then navigates to login whatever the outcome.
     */
    private void callSignoutAPI(Context context) {
        try {
            // iSettingsPresenter is set only by an earlier onNetworkFailed call on this same
            // instance; the relogin dialog's callers leave it null.
            if (iSettingsPresenter != null) iSettingsPresenter.setProgressBarVisibility(View.VISIBLE);
            // Requests go through the shared queue from WFCVolleyRequest, built on the application
            // context.
            RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            String url = Config.WOVO_API + "api/Account/Logout";
            Logger.log(LOG_TAG, url + " : start : url");
            // Both listeners end in navigateToLogin, so a server error or a network failure still
            // signs the user out locally.
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.log(LOG_TAG, url + " : end : url");
                            // The progress bar is hidden before navigation starts, and only when
                            // an earlier onNetworkFailed call stored a settings presenter.
                            if (iSettingsPresenter != null) iSettingsPresenter.setProgressBarVisibility(View.GONE);
                            navigateToLogin(context);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(LOG_TAG, url + " : error : url");
                    if (iSettingsPresenter != null) iSettingsPresenter.setProgressBarVisibility(View.GONE);
                    navigateToLogin(context);
                    Log.d("TAG", "onErrorResponse: " + error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    // Declares a form-encoded body. The headers are taken from
                    // NetworkUtils.getHeaders() whenever Volley asks for them.
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getHeaders();
                }
            };
            // Timeouts and retry counts follow the app-wide policy from NetworkUtils. Volley calls
            // the error listener only after those retries run out.
            request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            // If building or queuing the request throws, the user is sent to login at once, so
            // pressing Login never leaves them on the current screen.
            navigateToLogin(context);
        }
    }

    private void navigateToLogin(Context context) {
        // Session state is cleared first (token, shared preferences, StorageUtils state), so the
        // login screen starts with nothing left from the old session.
        Config.TOKEN = "";
        Helper.clearSharedPreference();
        StorageUtils.getInstance().resetState();
        Intent intent = new Intent(context, NewLoginActivity.class);
        // NEW_TASK lets the start work from a non-Activity context. CLEAR_TASK drops every
        // activity in the old task, so the back key cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Both flags are set to false. apply() writes to disk in the background but updates the
        // in-memory preferences at once, so the login activity already reads false.
        WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit().putBoolean("is_currently_logged", false).apply();
        WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit().putBoolean("logged", false).apply();
        // Started last, after all state has been cleared.
        context.startActivity(intent);
    }

    /**
     * Shows an Error dialog whose Retry button calls back into the presenter behind view. Unlike
     * onRelogin, there is no fallback for a null context.
     */
    public void onNetworkFailed(final Object view, final Context context, String message) {
        try {

            // The first ten type checks form an else-if chain, so only the first match among them
            // is stored. The checks from IFAQPresenter onward are independent, so a view
            // implementing several of those is stored in each matching field.
            if (view instanceof IGetConnectMainDataPresenter) {
                iGetConnectMainDataPresenter = (IGetConnectMainDataPresenter) view;
            } else if (view instanceof INewMessagePresenter) {
                iNewMessagePresenter = (INewMessagePresenter) view;
            } else if (view instanceof IMessagePresenter) {
                iMessagePresenter = (IMessagePresenter) view;
            } else if (view instanceof ILoginPresenter) {
                iLoginPresenter = (ILoginPresenter) view;
            } else if (view instanceof ISettingsPresenter) {
                iSettingsPresenter = (ISettingsPresenter) view;
            } else if (view instanceof IEditProfilePresenter) {
                iEditProfilePresenter = (IEditProfilePresenter) view;
            } else if (view instanceof IPasswordChangePresenter) {
                iPasswordChangePresenter = (IPasswordChangePresenter) view;
            } else if (view instanceof IChangePasswordPresenter) {
                iChangePasswordPresenter = (IChangePasswordPresenter) view;
            } else if (view instanceof IRegisterPresenter) {
                iRegisterPresenter = (IRegisterPresenter) view;
            } else if (view instanceof ISurveyPresenter) {
                iSurveyPresenter = (ISurveyPresenter) view;
            }
            if (view instanceof IFAQPresenter) {
                ifaqPresenter = (IFAQPresenter) view;
            }
            if (view instanceof IMyCompanyPresenter) {
                iMyCompanyPresenter = (IMyCompanyPresenter) view;
            }
            if (view instanceof INewsLetterPresenter) {
                iNewsLetterPresenter = (INewsLetterPresenter) view;
            }
            if (view instanceof IHomePagePresenter) {
                iHomePagePresenter = (IHomePagePresenter) view;
            }if (view instanceof IHelpPresenter) {
                iHelpPresenter = (IHelpPresenter) view;
            }
            if (view instanceof IReportProblemPresenter) {
                iReportProblemPresenter = (IReportProblemPresenter) view;
            }
            if (view instanceof IWelcomePresenter) {
                iWelcomePresenter = (IWelcomePresenter) view;
            }
            if (view instanceof IBroadcastPresenter) {
                iBroadcastPresenter = (IBroadcastPresenter) view;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(ResourceUtility.getString("Error", "Error"));
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            // The Retry listener reads the fields at click time, so it reaches whichever presenter
            // of that type this instance stored last.
            alertDialog.setButton(ResourceUtility.getString("retryTxt", "Retry"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dispatch is one else-if chain in a fixed order, so a view implementing
                    // several presenter interfaces gets only the first matching retry. Example: a
                    // view that is both ILoginPresenter and IFAQPresenter gets only
                    // onConnectionFailedRetry. IforgotUserNamePresenter has no field and is
                    // reached by casting view directly.
                    if (view instanceof IGetConnectMainDataPresenter) {
                        iGetConnectMainDataPresenter.retryNetworkforCase();
                    } else if (view instanceof INewMessagePresenter) {
                        iNewMessagePresenter.retryNetworkForNewMessageData();
                    } else if (view instanceof IMessagePresenter) {
                        iMessagePresenter.retryNetworkForMessage();
                    } else if (view instanceof ILoginPresenter) {
                        // The only branch that hands the dialog itself to the presenter.
                        iLoginPresenter.onConnectionFailedRetry(alertDialog);
                    } else if (view instanceof ISettingsPresenter) {
                        iSettingsPresenter.onNetworkFailedRetry();
                    } else if (view instanceof IEditProfilePresenter) {
                        iEditProfilePresenter.onNetworkFailedRetry();
                    } else if (view instanceof IPasswordChangePresenter) {
                        iPasswordChangePresenter.onNetworkFailedRetry();
                    } else if (view instanceof IChangePasswordPresenter) {
                        iChangePasswordPresenter.onNetworkFailedRetry();
                    } else if (view instanceof IRegisterPresenter) {
                        iRegisterPresenter.onNetworkFailedRetry();
                    } else if (view instanceof ISurveyPresenter) {
                        iSurveyPresenter.onNetworkFailedRetry();
                    } else if (view instanceof IforgotUserNamePresenter) {
                        ((IforgotUserNamePresenter) view).onNetworkFailedRetry();
                    } else if (view instanceof IFAQPresenter) {
                        ifaqPresenter.onNetworkFailedRetry();
                    } else if (view instanceof IMyCompanyPresenter) {
                        iMyCompanyPresenter.onNetworkFailedRetry();
                    }else if (view instanceof INewsLetterPresenter) {
                        iNewsLetterPresenter.onNetworkFailedRetry();
                    }
                    else if (view instanceof IHomePagePresenter) {
                        iHomePagePresenter.onNetworkFailedRetry();
                    }
                    else if (view instanceof IHelpPresenter) {
                        iHelpPresenter.onNetworkFailedRetry();
                    }else if (view instanceof IReportProblemPresenter) {
                        iReportProblemPresenter.onNetworkFailedRetry();
                    }
                    else if (view instanceof IWelcomePresenter) {
                        iWelcomePresenter.onNetworkFailedRetry();
                    }else if (view instanceof IBroadcastPresenter) {
                        iBroadcastPresenter.onNetworkFailedRetry();
                    }
                    // Cleared on every path, even when view matched no branch and nothing was
                    // retried.
                    onNetworkFailedCount = 0;
                }
            });
            // Same single-dialog rule as the relogin prompt: while one retry dialog is pending,
            // further failures are dropped rather than stacked. The Retry button clears the flag,
            // and so does the pending dialog no longer being on screen.
            if (!isOnScreen(pendingNetworkDialog)) {
                onNetworkFailedCount = 0;
            }
            if (onNetworkFailedCount == 0) {
                alertDialog.show();
                pendingNetworkDialog = new WeakReference<>(alertDialog);
            }
            // Works like the relogin flag: it is set to 1 whether or not this call's dialog was
            // shown.
            onNetworkFailedCount = 1;

            String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
            boolean burmese = language_code.contains("my");
            if (burmese) {
                ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
                WovoApplication.fontChanger.replaceFonts(contentView);
            }

        } catch (Exception e) {
            // Any failure here is only printed, and the caller is not told whether a dialog
            // appeared.
            e.printStackTrace();
        }
    }

    /**
     * Shows a message with a single OK button that closes the dialog. A null context falls back to
     * the application's context.
     */
    public void onNormalDialog(final Context context, String message) {
        try {
            Context mContext = context == null ? WovoApplication.getInstance().getContext() : context;

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            AlertDialog alertDialog = builder.create();
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setButton(ResourceUtility.getString("ok", "ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel() still closes the dialog even though it is non-cancelable. That
                    // setting only blocks the back key, so OK is the only exit.
                    dialog.cancel();
                }
            });

            alertDialog.show();

            String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
            boolean burmese = language_code.contains("my");
            if (burmese) {
                ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
                WovoApplication.fontChanger.replaceFonts(contentView);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "onNormalDialog : error : " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Like onNormalDialog, but OK also finishes the activity behind context. There is no try
     * around the building steps, so their exceptions reach the caller.
     */
    public void onNormalDialogActivityFinish(final Context context, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(ResourceUtility.getString("ok", "ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A context that is not an Activity fails the cast. The error is printed and the
                // dialog just closes.
                try {
                    ((Activity) context).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();

        String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        boolean burmese = language_code.contains("my");
        if (burmese) {
            ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(contentView);
        }
    }

    /**
     * OK acts for an IHomePagePresenter (stored in the field before calling it) or an
     * ISettingsPresenter. Any other presenter, or null, makes OK a plain close.
     */
    public void callConfirmActionDialog(final Object presenter, Context context, String message) {
        android.app.AlertDialog.Builder adb = new AlertDialog.Builder(context);
        // The message goes in the title slot, not the message body. The sign-out, language and
        // reset dialogs below do the same.
        adb.setTitle(message);
        adb.setCancelable(false);

        adb.setPositiveButton(ResourceUtility.getString("ok", "ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    if (presenter instanceof IHomePagePresenter) {
                        iHomePagePresenter = (IHomePagePresenter) presenter;
                        iHomePagePresenter.onHandlePositiveAction();
                    } else if (presenter instanceof ISettingsPresenter) {
                        ((ISettingsPresenter) presenter).onHandlePositiveAction();
                    }

                }

            }
        });
        // Cancel has an empty listener. An AlertDialog button closes its dialog after the listener
        // runs, so Cancel is a plain close.
        adb.setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = adb.create();
        // The dialog is made non-cancelable again after create(), matching the builder, so only
        // the two buttons close it.
        alertDialog.setCancelable(false);
        alertDialog.show();
        String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        boolean burmese = language_code.contains("my");
        if (burmese) {
            ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(contentView);
        }

    }

    /**
     * Single-button variant with no Cancel, so OK is the only exit. OK acts only for an
     * IEditProfilePresenter: it stores it in the field, then calls onNavigateBackToHome. Any other
     * presenter, or null, makes OK a plain close.
     */
    public void callNavigateBackDialog(final Object presenter, Context context, String message) {
        android.app.AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(message);
        adb.setCancelable(false);

        adb.setPositiveButton(ResourceUtility.getString("ok", "ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (presenter != null) {
                    if (presenter instanceof IEditProfilePresenter) {
                        iEditProfilePresenter = (IEditProfilePresenter) presenter;
                        iEditProfilePresenter.onNavigateBackToHome();
                    }

                }
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.setCancelable(false);
        alertDialog.show();


        String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        boolean burmese = language_code.contains("my");
        if (burmese) {
            ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(contentView);
        }

    }


    /**
     * Chooses between the release-notes popup, the update popup or nothing, based on the "android"
     * then "update" objects in the stored config JSON. Nothing is shown when the config is null,
     * and every exception is printed rather than thrown.
     */
    public void handleUpdateAndReleaseNotePop(FragmentManager fragmentManager) {
        try {
            JSONObject configObj = StorageUtils.getConfigJSON();
            if (configObj != null) {
                try {
                    JSONObject updateObj = null;
                    JSONObject android_obj = configObj.optJSONObject("android");
                    if (android_obj != null) {
                        updateObj = android_obj.optJSONObject("update");
                    }
                    if (updateObj != null) {
                        // Example: version 75 with release notes due shows ReleaseNotesPopUp and
                        // returns. A version of 75 or lower with notes not due returns with
                        // nothing shown. Version 80, or version 70 with notes due, matches neither
                        // branch and falls through to the update popup check.
                        if (updateObj.getInt("version") == 75 && WovoApplication.getInstance().shouldReleaseNotesShown()) {
                            JSONObject releaseNotes = StorageUtils.getReleaseNotesJSON();
                            // The release notes come from StorageUtils, separately from configObj.
                            ReleaseNotesPopUp updatePopUp = new ReleaseNotesPopUp(releaseNotes);
                            updatePopUp.setCancelable(false);
                            // Both popups are non-cancelable dialog fragments, shown with the
                            // NewLoginActivity class name as their tag.
                            updatePopUp.show(fragmentManager, NewLoginActivity.class.getName());
                            return;
                        } else if (updateObj.getInt("version") <= 75 && !WovoApplication.getInstance().shouldReleaseNotesShown()) {
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A config without an "android" or "update" object also reaches this check. The
                // update popup appears only while StorageUtils reports that it has not been shown
                // yet.
                if (!StorageUtils.isIsUpdatePopShown()) {
                    UpdatePopUp updatePopUp = new UpdatePopUp(configObj);
                    updatePopUp.setCancelable(false);
                    updatePopUp.show(fragmentManager, NewLoginActivity.class.getName());
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows a full-screen, titleless confirmation. After Config.NAVIGATE_LOGIN_DELAY it closes the
     * dialog, opens the login screen and finishes activity.
     */
    public void dialogDeviceLinked(Activity activity) {
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread. The delayed task runs on that thread.
        final Handler handler = new Handler();
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.account_linked);

        ImageView imageView = dialog.findViewById(R.id.accountLiked_ImageView);
        TextView titleTv = (TextView) dialog.findViewById(R.id.newDeviceLinkedTitleTextView);
        titleTv.setText(ResourceUtility.getString("newdevicelinked", "New device has been linked!"));
        imageView.setBackground(activity.getResources().getDrawable(R.drawable.ic_linked));
        // The delay is counted from this post, not from show().
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, NewLoginActivity.class);
                    activity.startActivity(intent);

                }catch(Exception e){e.printStackTrace();}

                // Outside the try, so the activity finishes even when dismissing the dialog or
                // starting the login screen threw.
                activity.finish();
            }
        }, Config.NAVIGATE_LOGIN_DELAY);
        dialog.show();


    }

    /**
     * OK hands the activity to presenter.logoutUser, and Cancel just closes the dialog.
     */
    public void signOutDialog(Activity context, String message, NewEditProfilePresenter presenter) {
        android.app.AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(message);
        adb.setCancelable(false);

        adb.setPositiveButton(ResourceUtility.getString("ok", "ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                presenter.logoutUser(context);
            }
        });
        adb.setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        boolean burmese = language_code.contains("my");
        if (burmese) {
            ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(contentView);
        }
    }

    /**
     * The single OK button calls listener.Data(null), which signals the press without any payload.
     * The dialog cannot be closed any other way, so once it closes the listener has been called.
     */
    public void updateLngNavigation(Context context, String message, IJSONDataListener listener) {
        android.app.AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(message);
        adb.setCancelable(false);

        adb.setPositiveButton(ResourceUtility.getString("ok", "ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.Data(null);
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

        String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        boolean burmese = language_code.contains("my");
        if (burmese) {
            ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(contentView);
        }

    }

    /**
     * OK asks a DbUtil built on the application context to reset the app for activity. Cancel
     * closes the dialog with no change.
     */
    public void resetApplication(Activity activity, String message) {
        android.app.AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(message);
        adb.setCancelable(false);

        adb.setPositiveButton(ResourceUtility.getString("ok", "ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new DbUtil(WovoApplication.getInstance().getContext()).resetApplication(activity);
            }
        });
        adb.setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

        String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        boolean burmese = language_code.contains("my");
        if (burmese) {
            ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(contentView);
        }

    }

    /**
     * Uses a custom layout whose own buttons do the work, instead of the dialog's button slots.
     */
    public void deleteAccount(Activity context, String message, NewEditProfilePresenter presenter) {
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.delete_account_dialog, null);

        Button okButton = view.findViewById(R.id.okButton);
        Button cancelButton = view.findViewById(R.id.closeTnc);


        // The builder is non-cancelable, so the back key and outside touches are ignored.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view).setCancelable(false);

        AlertDialog alertDialog = builder.create();
        TextView dialogText = view.findViewById(R.id.dialogText);
        // Only OK's label is set here. The cancel button keeps whatever text the layout gives it.
        okButton.setText(ResourceUtility.getString("ok", "ok"));

        dialogText.setText(message);
        // Listeners on plain layout buttons do not close the dialog on their own, hence the
        // explicit dismiss calls.
        cancelButton.setOnClickListener(v -> alertDialog.dismiss());
        okButton.setOnClickListener(v -> {
            // presenter.deleteAccount runs with the activity before the dialog is dismissed.
            presenter.deleteAccount(context);
            alertDialog.dismiss();
        });

        alertDialog.show();
        String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
        boolean burmese = language_code.contains("my");
        if (burmese) {
            ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(contentView);
        }
    }


    /**
     * Static, so it needs no instance. The OK listener is empty, so OK only closes the dialog.
     * Failures are logged through Logger instead of thrown.
     */
    public static void showEmployeeDeactivateError(Context context, String message, final String title) {
        try {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(ResourceUtility.getString("ok", "ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
            boolean burmese = language_code.contains("my");
            if (burmese) {
                ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
                WovoApplication.fontChanger.replaceFonts(contentView);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "showEmployeeDeactivateError : error : " + e.toString());
        }
    }

    /**
     * The caller's listener runs when OK is pressed. A null listener still lets OK close the
     * dialog, since AlertDialog buttons dismiss after running their listener.
     */
    public static void showCommonErrorPopup(Context context, String message, final String title, DialogInterface.OnClickListener listener) {

        try {
            android.app.AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setTitle(title);
            adb.setMessage(message);
            adb.setCancelable(false);
            adb.setPositiveButton(ResourceUtility.getString("ok", "ok"), listener);

            AlertDialog alertDialog = adb.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            String language_code = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
            boolean burmese = language_code.contains("my");
            if (burmese) {
                ViewGroup contentView = (ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
                WovoApplication.fontChanger.replaceFonts(contentView);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "showCommonErrorPopup : error : " + e.toString());
        }



    }
}
