/*
 * Fetches localized UI strings for one culture code from the server, caches them in shared
 * preferences, and then notifies whichever presenter created the model. The constructor normalizes
 * the language and keeps the presenter in the one field that matches its type. It starts the work
 * at once. A resources presenter first asks the server for its version number through
 * checkResourcesVersion, while the edit-profile, login and registration presenters go straight to
 * updateResources. updateResources stores each returned string and records the language as the
 * app's current one. If the reply can't be handled, it retries with a channel-based default
 * culture. Versions per culture live in RESOURCES_VERSION and the strings in MAIN_RESOURCE.
 */
package com.alvonia.wovo.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.fragment.NewRegisterPresenter;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.IEditProfilePresenter;
import com.alvonia.wovo.presenter.IGetResourcesPresenter;
import com.alvonia.wovo.presenter.ILoginPresenter;
import com.alvonia.wovo.presenter.ISettingsPresenter;
import com.alvonia.wovo.presenter.LoginPresenterImpl;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.presenter.NewEditProfilePresenter;
import com.alvonia.wovo.presenter.SettingsPresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Class to get the resources from the server
 */
public class ResourcesModel {
    private static final String LOG_TAG = ResourcesModel.class.getSimpleName();
    /**
     * Editor for RESOURCES_VERSION, where the last known resource version is kept under the
     * culture code as key.
     */
    SharedPreferences.Editor editor;
    String resourcesStr;
    /**
     * Editor for MAIN_RESOURCE. updateResources writes every fetched string through it.
     */
    SharedPreferences.Editor resources;
    Context context;
    /**
     * Only one presenter field is set: the first whose type matches in the constructor's
     * instanceof chain. The callback chains in the request handlers rely on the others staying
     * null.
     */
    private IGetResourcesPresenter iGetResourcesPresenter;
    private ISettingsPresenter iSettingsPresenter;
    private IEditProfilePresenter iEditProfilePresenter;
    private ILoginPresenter iLoginPresenter;
    private LoginPresenterImpl mLoginPresenter;
    private NewEditProfilePresenter INewEditProfilePresenter;
    private NewContract.RegistrationPresenter iNewRegisterPresenter;
    String timeZone;
    /**
     * Culture code in hyphenated form. updateResources may replace it with a fallback, so it can
     * differ from the value passed in.
     */
    String language;
    String resourcesVersion;

    /**
     * Constructor for the Resource
     *
     * @param timeZone - current time zone
     * @param language -current language
     * @param object   -presenter that receives the results
     */
    public ResourcesModel(String timeZone, String language, Object object) {
        this.timeZone = timeZone;
        this.language = language;
        // A null language throws here, so callers must pass one. It is normalized before the
        // presenter check, so the edit-profile branch can swap in its own value and normalize
        // again.
        changeLanguageCode();
        context = WovoApplication.getInstance().getContext();
        // The order of this chain decides the field. For example, an object that is both
        // ISettingsPresenter and ILoginPresenter is kept only as a settings presenter.
        if (object instanceof IGetResourcesPresenter) {
            iGetResourcesPresenter = ((IGetResourcesPresenter) object);
        } else if (object instanceof ISettingsPresenter) {
            // A settings presenter is stored, but the constructor starts no request for it.
            iSettingsPresenter = ((ISettingsPresenter) object);
        } else if (object instanceof IEditProfilePresenter) {
            iEditProfilePresenter = ((IEditProfilePresenter) object);
        } else if (object instanceof ILoginPresenter) {
            iLoginPresenter = ((ILoginPresenter) object);
        } else if (object instanceof LoginPresenterImpl) {
            mLoginPresenter = ((LoginPresenterImpl) object);
        } else if (object instanceof NewEditProfilePresenter) {
            INewEditProfilePresenter = (NewEditProfilePresenter) object;
            // Progress is shown before any request. The presenter's onLanguageChanged call in
            // updateResources reports the end.
            INewEditProfilePresenter.showProgress();
            // A non-empty changedLng from the presenter overrides the language given to the
            // constructor. Any exception here is printed, and the earlier language stays.
            try {
                if (((NewEditProfilePresenter) object).changedLng != null &&
                        !((NewEditProfilePresenter) object).changedLng.isEmpty()) {
                    this.language = (((NewEditProfilePresenter) object).changedLng);
                    changeLanguageCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (object instanceof NewContract.RegistrationPresenter) {
            iNewRegisterPresenter = (NewRegisterPresenter) object;
        }

        // Both editors are created before any request starts, because the response handlers write
        // through them.
        editor = context.getSharedPreferences("RESOURCES_VERSION", Context.MODE_PRIVATE).edit();
        resources = context.getSharedPreferences("MAIN_RESOURCE", Context.MODE_PRIVATE).edit();
        // At most one of the following calls runs, because only one presenter field is non-null.
        if (iGetResourcesPresenter != null)
            checkResourcesVersion();

        if (iEditProfilePresenter != null)
            updateResources();
        if (iLoginPresenter != null)
            updateResources();

        if (mLoginPresenter != null)
            updateResources();

        if (INewEditProfilePresenter != null)
            updateResources();

        if (iNewRegisterPresenter != null)
            updateResources();


    }

    /**
     * Converts the language code to the hyphenated culture code form (e.g. en_US to en-US).
     */
    private void changeLanguageCode() {
        // Every underscore is replaced, so en_US becomes en-US, while an already hyphenated code
        // stays as it is.
        language = language.replace("_", "-");
    }

    /**
     * Method to make a call to check the Resources version
     * either update / get resources respectively
     */
    private void checkResourcesVersion() {

        // This is the same RESOURCES_VERSION file that editor writes to. prefs is used here to
        // read the stored version.
        final SharedPreferences prefs = context.getSharedPreferences(
                "RESOURCES_VERSION", Context.MODE_PRIVATE);

        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();

        // The culture code is appended to the query string as it stands.
        String url = Config.WOVO_API + "api/Resource/GetResourceVersion" + "?CultureCode=" + language;
        Logger.log(LOG_TAG, url + " : start : url");
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String resourcesString = response.toString();
                        try {
                            // The reply is expected to be a bare number. For example, a stored
                            // "1.2" and a reply of "1.5" give 1.5 > 1.2, so "1.5" is saved and the
                            // strings are fetched. A reply of "1.2" or lower reports no update
                            // instead. A reply that is not a number throws NumberFormatException,
                            // which is only printed, so no presenter is told.
                            if (prefs.contains(language)) {
                                Float existingResourcesVersion = Float.parseFloat(prefs.getString(language, "0.0"));
                                Float newResourcesVersion = Float.parseFloat(resourcesString);
                                if (newResourcesVersion
                                        > existingResourcesVersion) {
                                    // The new version is saved before the fetch starts, so it
                                    // stays saved even if updateResources then fails.
                                    editor.putString(language, String.valueOf(newResourcesVersion)).apply();

                                    updateResources();

                                } else {
                                    if (iGetResourcesPresenter != null)
                                        iGetResourcesPresenter.onResourcesCompleted(1, "no_update");
                                    else if (iSettingsPresenter != null)
                                        iSettingsPresenter.onLanguageChanged(false);

                                }
                            } else {
                                // A culture seen for the first time gets 0.0 stored and its
                                // strings fetched right away, with no comparison.
                                prefs.edit().putString(language, "0.0").apply();
                                updateResources();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log(LOG_TAG, url + " : error : url");
                    // Starts from the generic Error text. A 500 or 400 reply gets the generic
                    // message, and a missing connection or a timeout gets the connection text.
                    // Only a resources presenter is told, with status 0.
                    String errorMsg = ResourceUtility.getString("Error", "Error");
                    NetworkResponse response = error.networkResponse;
                    if (response != null && (response.statusCode == 500 || response.statusCode == 400)) {
                        errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    } else if (error instanceof NoConnectionError) {
                        errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                    } else if (error instanceof TimeoutError) {
                        errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                    }
                    if (iGetResourcesPresenter != null)
                        iGetResourcesPresenter.onResourcesCompleted(0, errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
        };


        stringRequest.setRetryPolicy(
                NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }

    /**
     * making a request to get the Resources from API
     */
    private void updateResources() {

        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        // Asks for the full string set of the current culture. The reply is expected to be one
        // flat JSON object of key-to-text pairs.
        String url = Config.WOVO_API + "api/Resource/GetResource" + "?CultureCode=" + language;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        try {
                            // A reply that is not a JSON object throws here and goes to the
                            // fallback handling in the outer catch.
                            JSONObject resourcesObj = new JSONObject(response);
                            Iterator<?> keys = resourcesObj.keys();
                            try {
                                // Each key is trimmed and lowercased before saving, so "
                                // GenericErrorMsg" is stored as genericerrormsg, and two keys with
                                // the same folded form overwrite each other. If one entry throws,
                                // the keys after it are skipped, but the presenter is still told
                                // of success.
                                while (keys.hasNext()) {
                                    String key = keys.next().toString();
                                    resources.putString(key.trim().toLowerCase(), resourcesObj.getString(key)).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only the first non-null presenter in this order is told. The two
                            // newer presenter types also receive the context.
                            if (iGetResourcesPresenter != null)
                                iGetResourcesPresenter.onResourcesCompleted(1, "successful");
                            else if (iSettingsPresenter != null)
                                iSettingsPresenter.onLanguageChanged(true);
                            else if (iEditProfilePresenter != null)
                                iEditProfilePresenter.onLanguageChanged(true);

                            else if (iLoginPresenter != null)
                                iLoginPresenter.onLanguageChanged(true);
                            else if (mLoginPresenter != null)
                                mLoginPresenter.onLanguageChanged(true);
                            else if (INewEditProfilePresenter != null)
                                INewEditProfilePresenter.onLanguageChanged(true, context);
                            else if (iNewRegisterPresenter != null)
                                iNewRegisterPresenter.onLanguageChanged(true, context);

                            // The language is recorded only after the presenter callback returns.
                            // If the callback throws, the recording is skipped and the fallback
                            // path runs.
                            setAppLanguage();
                        } catch (Exception e) {
                            e.printStackTrace();

                            // fall back to the channel's default language and retry
                            String fallbackLanguage;
                            // The channel is compared case-insensitively. The language field
                            // itself is changed, so the retried request, setAppLanguage and any
                            // later call on this model all use the fallback. For example, fr-FR on
                            // a non-baidu channel becomes en-US.
                            if (WovoApplication.getChannel().equalsIgnoreCase("baidu"))
                                fallbackLanguage = "zh-CN";
                            else
                                fallbackLanguage = "en-US";
                            // Retries with the fallback culture, unless that culture is the one
                            // that just failed, so the retries stop.
                            if (!fallbackLanguage.equals(language)) {
                                language = fallbackLanguage;
                                updateResources();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log(LOG_TAG, url + " : error : url");
                    // The message is chosen the same way as in checkResourcesVersion. A settings
                    // presenter and a LoginPresenterImpl get no callback on failure. An
                    // edit-profile presenter gets status 1 with UPDATE_LANGUAGE, and a login
                    // presenter gets onResourceCompleted(false). Network errors trigger no
                    // fallback retry.
                    String errorMsg = ResourceUtility.getString("Error", "Error");
                    NetworkResponse response = error.networkResponse;
                    if (response != null && (response.statusCode == 500 || response.statusCode == 400)) {
                        errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    } else if (error instanceof NoConnectionError) {
                        errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                    } else if (error instanceof TimeoutError) {
                        errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                    }
                    if (iGetResourcesPresenter != null)
                        iGetResourcesPresenter.onResourcesCompleted(0, errorMsg);
                    else if (iEditProfilePresenter != null)
                        iEditProfilePresenter.onError(errorMsg, 1, SettingsPresenterImpl.SETTINGS_CALL_TYPE.UPDATE_LANGUAGE);
                    else if (iLoginPresenter != null)
                        iLoginPresenter.onResourceCompleted(false);
                    else if (INewEditProfilePresenter != null)
                        INewEditProfilePresenter.onLanguageChanged(false, context);
                    else if (iNewRegisterPresenter != null)
                        iNewRegisterPresenter.onLanguageChanged(false, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
        };
        stringRequest.setRetryPolicy(
                NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }

    /**
     * Method responsible for setting the current language of the app
     */
    private void setAppLanguage() {
        // Saved under current_language in the keepLogged preferences as the hyphenated code, which
        // may be the fallback culture.
        context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit().putString("current_language", language).apply();
    }

}
