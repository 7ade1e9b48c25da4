/*
 * Presenter shared by the welcome screen, the login screen and the e-learning activity. The
 * constructor used decides which one of view, loginView or eLearningActivity is set, and the
 * callbacks route results by checking those fields for null. Loading runs in a chain:
 * getUserDetails asks the model for the user, onUserSuccess stores the user and requests the
 * company, and onSuccess passes both to the screen. Errors record call_type so a network retry can
 * repeat the failed step. It also handles new-device validation, forwards encryption keys to the
 * e-learning activity, and obtains a Pushy device token, then stores it and sends it with the
 * device location through LoginModel.
 */
package com.alvonia.wovo.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.ELearningActivity;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.WelcomeActivity;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.LoginModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.GeoLocationTrack;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ILoginView;
import com.alvonia.wovo.view.IWelcomeView;

import me.pushy.sdk.Pushy;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONObject;

public class WelcomePresenterImpl implements IWelcomePresenter {

    // 1. ACESSING VIEWS FOR WELCOME SCREEN...
    IWelcomeView view;
    /**
     * Built with this presenter so company, user, key and validation results come back through the
     * callbacks below.
     */
    CompanyModel model;
    /**
     * Null until onUserSuccess runs; requestCompanyDetails depends on it being set.
     */
    UserModel userModel;
    ELearningActivity eLearningActivity ;

    private String companyCode;

    // 1. ACCESSING VIEW FOR LOGIN SCREEN
    private ILoginView loginView;

    /**
     * Null until the first onError; while null, onNetworkFailedRetry does nothing.
     */
    private CALL_TYPE call_type; // call type SPECIFIES WHICH TYPE OF CALL FAILED...

    /**
     * Each constructor sets exactly one of the three receivers and leaves the other two null.
     */
    public WelcomePresenterImpl(IWelcomeView view) {
        this.view = view;
        this.model = new CompanyModel(this);
    }

    public WelcomePresenterImpl (ELearningActivity view) {

        this.eLearningActivity = view;
        this.model = new CompanyModel(this);
    }

    public WelcomePresenterImpl(ILoginView loginView) {
        this.loginView = loginView;
        this.model = new CompanyModel(this);
    }

    //1. ON COMPANY SUCCESS...
    @Override
    public void onSuccess(CompanyModel companyModel) {

        // The welcome view takes priority; the login view is used only when no welcome view is
        // set, and the e-learning activity is never told about company success.
        if(view !=null) {
            view.onSuccess(companyModel, userModel);
            view.onSetProgressBarVisibility(View.INVISIBLE);
        }else {
            if(loginView !=null) {
                loginView.onSuccess(companyModel, userModel);
                loginView.onSetProgressBarVisibility(View.INVISIBLE);
            }
        }
    }

    //1. LAUNCHING USER CALL...
    public void getUserDetails() {

        // The request is sent only when a welcome or login view exists, so an e-learning presenter
        // makes no user call here.
        if(view != null) {
            view.onSetProgressBarVisibility(ProgressBar.VISIBLE);
            model.getUserDetails();
        }else {
            if(loginView !=null) {
                loginView.onSetProgressBarVisibility(ProgressBar.VISIBLE);
                model.getUserDetails();
            }
        }
    }

    //1. ON USER FAILURE...
    @Override
    public void onFailure() {

        if(view != null)
            view.onSetProgressBarVisibility(View.INVISIBLE);
        else if(loginView!=null)
            loginView.onSetProgressBarVisibility(View.INVISIBLE);
    }

    //1. LAUNCH COMPANY CALL...
    @Override
    public void requestCompanyDetails() {
          // companyCode is set in onUserSuccess from the loaded user.
          Config.COMPANY_CODE = companyCode;
        // The company code argument comes from userModel, so this must run after onUserSuccess or
        // it throws a NullPointerException.
        model.callGetCompanyAPI(userModel.getCompanyCode());
    }

    //1. ON USERDETAILS SUCCESS...
    @Override
    public void onUserSuccess(UserModel userModel) {
        this.userModel = userModel;
        this.companyCode = userModel.getCompanyCode();
        // Continues the chain: a loaded user immediately triggers the company request.
        requestCompanyDetails();
    }

    // CLOSE THE DB....
    @Override
    public void closeDB(SQLiteDatabase wovoEncryptDB){

        if(wovoEncryptDB!=null)
            wovoEncryptDB.close();
    }

    //1. ON ERROR...
    @Override
    public void onError(String message, int errorCode, CALL_TYPE calltype) {

        this.call_type = calltype;

            // 401 means the session expired and is reported to the welcome view and the e-learning
            // activity but not the login view; code 1 means a network failure and is reported to
            // every receiver that is set; any other code only hides the progress bars.
            if (errorCode == 401) {
                // SESSION EXPIRED...
               if(view !=null)
                view.onSessionTimeOut(message);

                if(eLearningActivity !=null)
                    eLearningActivity.ongetEncryptSessionTimeOut();

            } else if (errorCode == 1) {
               // NETWORK FAILURE....
                if(view !=null)
                    view.networkRetry(message);

                if(loginView !=null)
                    loginView.networkRetry(message);

                if(eLearningActivity !=null)
                    eLearningActivity.networkRetrygetEncrypt(message);

            }

        // Runs for every error code; the e-learning activity has no progress bar to reset here.
        if(view != null)
        view.onSetProgressBarVisibility(View.INVISIBLE);

        if(loginView != null)
            loginView.onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkRetry(WelcomeActivity welcomeActivity, String message) {

          new DialogUtility().onNetworkFailed(this, welcomeActivity, message);
    }

    @Override
    public void onNetworkFailedRetry() {

        // Only the user and company calls are repeated; the other call types are not retried.
        if(call_type == CALL_TYPE.CALL_TYPE_GET_USER)
            getUserDetails();
        else if(call_type == CALL_TYPE.CALL_TYPE_GET_COMPANY)
            requestCompanyDetails();
    }

  @Override
  public  void getEncryptKeys() {

        model.getEncryptKeys();
  }

  @Override
  public void onEncryptKeySuccess(JSONObject result) {

        // Assumes the e-learning constructor was used; with any other constructor
        // eLearningActivity is null.
        eLearningActivity.onEncryptionKeysSuccess(result);
  }

    @Override
    public void onEncryptKeyFailure() {

        eLearningActivity.onEncryptKeyFailure();
    }

  @Override
  public void validateEmpIdCompCode(String companyCode, String emp, String userName) {

        // Needs the welcome view, since the validation callbacks below call it without a null
        // check.
        model.validateUserForNewDevice(companyCode, emp, userName);
        view.onSetProgressBarVisibility(View.VISIBLE);
  }

    @Override
    public void onNewDeviceUserValidateFailure(String message) {

        view.onSetProgressBarVisibility(View.INVISIBLE);
        // The cast requires the welcome view to be a WelcomeActivity.
        new DialogUtility().onNormalDialog((WelcomeActivity)view,
                ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."));

    }

    @Override
    public void onNewDeviceValidateError(String errorCode) {
        view.onSetProgressBarVisibility(View.INVISIBLE);
        view.userDeviceInvalid(errorCode);

    }

    @Override
    public void onNewDeviceValidationSuccess(UserModel loginuser) {

        view.onSetProgressBarVisibility(View.INVISIBLE);
        view.userDeviceValidated(loginuser);

    }

    /**
     * Returns the stored device token, or an empty string if the device is not registered with Pushy.
     */
    @Override
    public String getDeviceToken() {
        // Stays empty when Pushy has no registration, and also when the device is registered but
        // no token has been saved in preferences yet.
        String deviceToken = "";

        // Check if the device has already been registered with Pushy
        if (Pushy.isRegistered(WovoApplication.getInstance().getContext())) {
            //Retreive last knwon data stored as a preference...
            deviceToken = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("deviceToken", "");
             return deviceToken;
        }else {
            return deviceToken;
        }
    }

    public enum CALL_TYPE {
        CALL_TYPE_GET_COMPANY,      //1. GET COMPANY
        CALL_TYPE_GET_USER,         //2.GET USER
        CALL_TYPE_GET_COUNTRY,
        CALL_TYPE_GET_ENCRYPTION_KEYS,
        CALL_TYPE_VALIDATE_USER
    }

    public CALL_TYPE getCall_type() {
        return call_type;
    }

    /**
     * Needs the login constructor, because loginView is cast to an Activity for the background
     * registration.
     */
    public void updateDeviceTokenIfChanged() {

        String deviceToken = getDeviceToken();
        if (deviceToken.isEmpty()) {
            // Registers in the background first; updateTokens runs only after a token is obtained.
            new RegisterForPushNotificationsAsync((Activity) loginView).execute();
        } else {
                 //we have the device token...
                updateTokens(deviceToken);
        }
    }

    private void updateTokens(String deviceToken) {

        Float longitude = null;
        Float latitude = null;
        LoginModel loginModel = new LoginModel();
        try {

            //Store the Token ID inside the DB...
            DbUtil encryptDB = new DbUtil(WovoApplication.getInstance().getContext());
            // A database failure is only printed, so the preference update and server call below
            // still run.
            encryptDB.insertToken(deviceToken, "pushy", 0);
            encryptDB.closeDB();
        } catch (Exception e){
            e.printStackTrace();
        }
        GeoLocationTrack gpsTrack = new GeoLocationTrack(WovoApplication.getInstance().getContext());

        try {
            if (CheckPermission.hasPermission(WovoApplication.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // With location permission, the current position is used and cached; without a
                // fix, the last cached values are used, which are 0 and 0 if none was ever stored.
                if (gpsTrack.canGetLocation()) {
                    latitude = (float) gpsTrack.getLatitude();
                    longitude = (float) gpsTrack.getLongitude();
                    storeLocationSharedPrefs(latitude, longitude);
                } else {
                    //Retreive last knwon data stored as a preference...
                    SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                    latitude = preferences.getFloat("latitude", 0);
                    longitude = preferences.getFloat("longitude", 0);
                }
            }

        }catch (Exception e) {
            // Any failure while reading the location sends null coordinates rather than partial
            // ones; without permission they also stay null.
            e.printStackTrace();
            latitude = null;
            longitude = null;
        }

        // This stores the deviceToken argument as the last known token.
        WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit().putString("deviceToken", deviceToken).apply();
        // Sends the channel with longitude first and then latitude; the device token itself is not
        // an argument here.
        loginModel.updateToken(WovoApplication.getChannel(), longitude, latitude);
    }

    private void startGPSListener() {

    }

    /**
     * Cache read back by updateTokens when no fresh location fix is available.
     */
    private void storeLocationSharedPrefs(float latitude, float longitude) {

        SharedPreferences.Editor preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit();
        preferences.putFloat("latitude", latitude);
        preferences.putFloat("longitude", longitude);
        preferences.apply();
    }

    /**
     * Registers the device for Push Notifications in the background.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Object> {

        //Reference to our current activity...
        Activity LoginActivity;

        public RegisterForPushNotificationsAsync(Activity  activity){
            LoginActivity = activity;
        }

        @Override
        protected Object doInBackground(Void... voids) {

            // Registration runs off the UI thread; a failure is returned as the result instead of
            // thrown, so onPostExecute can tell the two apart.
            try {
                // Assign a unique token to this device...
                String deviceToken = Pushy.register(WovoApplication.getInstance().getContext());

                Log.d("Pushy", "Pushy device token obtained");

                return deviceToken;
            } catch (Exception exc) {
                //Errors occur : return exc as result
                return exc;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            //Check if the result is an exception..

            if (result instanceof Exception) {

                // On failure nothing is stored or sent, so the next updateDeviceTokenIfChanged
                // call will try to register again.
                Log.e("Pushy", result.toString());


                return;
            }

            //Excecutes this on UI thread...
            updateTokens(result.toString());
        }
    }
}
