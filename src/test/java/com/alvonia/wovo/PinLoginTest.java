/*
 * Covers the PIN flows: first run through the disclaimer and registration, then PIN login, forgot
 * PIN, language choice, update and release-notes popups, notification taps and e-learning sign-in.
 * Each test gets its own StubServer, ANDROID_ID device-9 and the release-notes flag already set in
 * the "keepLogged" preferences. The register helper links an employee to a device by posting
 * straight to the server. The login helper also sets the disclaimer and device flags, so the
 * launcher opens the login screen. Screens are reached by fragment simple name through view, which
 * waits for that fragment. click and pin let queued work run after each action, so later checks
 * see its effects.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.NewRegistrationActivity;
import com.alvonia.wovo.activities.NewsLetterInfoActivity;
import com.alvonia.wovo.activities.SwitchedDeviceActivity;
import com.alvonia.wovo.util.StorageUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * First run (the disclaimer's Continue, registration with company code, employee id, PIN and question), then on a
 * registered device the PIN login, forgot PIN, the language and the update popup.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLoginTest {
    /**
     * Replaced in the update-popup test, so stopServer stops the current instance.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // device-9 is also the device register links E1001 to, so the server sees this device as
        // that employee's.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-9");
        notesSeen().putBoolean("show_release_notes", false).commit(); // but in the test of their first start
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void disclaimerLinksOpenTheConfigsPagesAndContinueOnALinkedDeviceShowsItsLogin() throws Exception {
        // Linked before launch, so Continue is expected to show this employee's login.
        register("E1001", "device-9");
        Activity login = Screens.next(Screens.launch());
        TextView links = view(login, "DisclaimerFragment", R.id.termsAndConditionsTextView);
        Spanned text = (Spanned) links.getText();
        // Exactly two clickable links must be in the disclaimer text.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(links);
            // Each span starts a web page screen; Screens.next picks it up from the login
            // activity.
            WebView page = Screens.next(login).findViewById(R.id.webPagetnc);
            String shown = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // The expected URL depends on the link text: "Terms of Service" loads baseUrl plus
            // terms.html, the other link privacy.html.
            assertEquals(server.baseUrl() + (shown.equals("Terms of Service") ? "terms.html" : "privacy.html"), shadowOf(page).getLastLoadedUrl());
        }
        click(view(login, "DisclaimerFragment", R.id.termsAndConditionsCheckBox));
        click(view(login, "DisclaimerFragment", R.id.continueButton));

        assertTrue(Screens.runUntil(() -> Screens.texts(login).contains("E1001")));
        assertTrue(Screens.texts(login).contains("Alvonia Garments"));
    }

    @Test
    public void newUserRegistersLandsOnTheCompanysLoginAndTheNewPinLogsIn() {
        // No register call here, so E1001 has no linked device and registration goes through the
        // profile, PIN and question.
        Activity registration = employeeId("E1001");
        click(view(registration, "UserProfileFragment", R.id.nextButton));
        pin(view(registration, "SetRegPinFragment", R.id.pinView), "975310");
        click(view(registration, "SetRegPinFragment", R.id.nextButton));
        Screens.runUntil(() -> Screens.texts(registration).contains("What is your favourite flower?"));
        ((EditText) view(registration, "SetSecurityQuestionFragment", R.id.answerEditText)).setText("Orchid");
        click(view(registration, "SetSecurityQuestionFragment", R.id.nextButton));
        Activity login = Screens.next(registration);

        // The latest dialog must be the new-device notice shown over the login.
        assertEquals("New device has been linked!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.newDeviceLinkedTitleTextView)).getText().toString());
        assertTrue(login instanceof NewLoginActivity);
        assertTrue(Screens.runUntil(() -> Screens.texts(login).contains("E1001")));
        assertTrue(Screens.texts(login).contains("Alvonia Garments"));
        click(view(login, "NewLoginFragment", R.id.termsAndConditionsCheckBox));
        click(view(login, "NewLoginFragment", R.id.nextButton));
        pin(view(login, "SetPinFragment", R.id.pinView), "975310");
        // Two screens started in turn from the login are expected, the second being HomeActivity.
        assertTrue(Screens.next(Screens.next(login)) instanceof HomeActivity);
    }

    @Test
    public void theRegistrationSurvivesARotationOnTheEmployeeIdStepAndGoesOn() {
        Activity registration = companyCode("ALV01");
        click(dialog(R.id.yesButtonTextView));
        view(registration, "EmployeeIdFragment", R.id.employeeIDTextView); // once it shows
        // The +land qualifier plus configurationChange recreates the activity as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        // Reads the shadow's private controller field to reach the ActivityController that built
        // this activity.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(registration), "controller");
        // The activity returned after the change is used from here on.
        Activity rotated = controller.configurationChange().get();
        ((EditText) view(rotated, "EmployeeIdFragment", R.id.employeeIDTextView)).setText("E1001");
        click(view(rotated, "EmployeeIdFragment", R.id.nextButton));

        assertTrue(Screens.runUntil(() -> Screens.fragments(rotated).contains("UserProfileFragment")));
    }

    @Test
    public void unknownCompanyCodeShowsTheErrorAndStaysOnTheCompanyCode() {
        Activity registration = companyCode("NOPE1");

        // The error is read from the TextInputLayout, not from an alert.
        assertEquals("Invalid Company. Please try again", error(registration, "CompanyCodeFragment", R.id.companyCodeTextInputLayout));
        // CompanyCodeFragment must be the only fragment left, so registration did not move on.
        assertEquals(Collections.singletonList("CompanyCodeFragment"), Screens.fragments(registration));
    }

    @Test
    public void unknownEmployeeIdIsRefused() {
        Activity registration = employeeId("E9999");

        assertEquals("Invalid Employee ID. Please try again", error(registration, "EmployeeIdFragment", R.id.employeeIdInputLayout));
        assertFalse(Screens.fragments(registration).contains("UserProfileFragment"));
    }

    @Test
    public void employeeOfAnotherDeviceSwitchesToThisOne() throws Exception {
        // E1002 is linked to old-phone, not to device-9, so registering here is expected to offer
        // moving to this device.
        register("E1002", "old-phone");
        Activity registration = employeeId("E1002");
        // The OK button confirms the move; SwitchedDeviceActivity and then the login follow.
        click(dialog(R.id.buttonOK));
        Activity switched = Screens.next(registration);
        Activity login = Screens.next(switched);

        assertTrue(switched instanceof SwitchedDeviceActivity);
        assertTrue(Screens.runUntil(() -> Screens.texts(login).contains("E1002")));
        assertTrue(Screens.texts(login).contains("Welcome Back!"));
    }

    // ---- a registered device: the PIN login, forgot PIN, language, update popup

    @Test
    public void pinLoginOpensHomeAndKeepMeLoggedInSkipsTheLoginNextTime() throws Exception {
        Activity login = login();
        click(view(login, "NewLoginFragment", R.id.keepLoggedInCheckBox));
        pinScreen(login);
        // 246810 is the PIN register stores for E1001.
        pin(view(login, "SetPinFragment", R.id.pinView), "246810");

        assertTrue(Screens.next(Screens.next(login)) instanceof HomeActivity);
        // A second launch must go straight to HomeActivity, skipping the login.
        assertTrue(Screens.next(Screens.launch()) instanceof HomeActivity);
    }

    @Test
    public void pushTappedWhileLoggedOutOpensTheLoginThenItsNewsletter() throws Exception {
        register("E1001", "device-9");
        // The same flags the login helper sets, without launching, so the notification tap is the
        // only entry point.
        RuntimeEnvironment.getApplication().getSharedPreferences("keepLogged", 0).edit()
                .putBoolean("disclaimer_shown", true).putBoolean("device_registered", true).commit();
        // The payload names a newsletter with id "301"; the last step expects it as the int extra
        // 301.
        Screens.push("{\"type\":\"newsletter\",\"id\":\"301\",\"message\":\"Safety+week\"}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intents of the notification's PendingIntent; the last one is the activity it
        // opens.
        Intent[] tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntents();
        Activity login = Screens.start(tap[tap.length - 1]);
        assertTrue(login instanceof NewLoginActivity);
        Screens.runUntil(() -> Screens.texts(login).contains("E1001"));
        pinScreen(login);
        pin(view(login, "SetPinFragment", R.id.pinView), "246810");

        // Three screens after the login: the third must be the newsletter.
        Activity newsletter = Screens.next(Screens.next(Screens.next(login)));
        assertTrue(newsletter instanceof NewsLetterInfoActivity);
        assertEquals(301, newsletter.getIntent().getIntExtra("companyPostId", 0));
    }

    @Test
    public void withoutKeepMeLoggedInTheNextLaunchShowsTheLogin() throws Exception {
        Activity login = login();
        pinScreen(login);
        pin(view(login, "SetPinFragment", R.id.pinView), "246810");

        assertTrue(Screens.next(Screens.next(login)) instanceof HomeActivity);
        // Without the keep-logged box, a second launch lands on the login again.
        assertTrue(Screens.next(Screens.launch()) instanceof NewLoginActivity);
    }

    @Test
    public void thePinScreenSurvivesARotationAndItsPinStillLogsIn() throws Exception {
        Activity login = login();
        pinScreen(login);
        view(login, "SetPinFragment", R.id.pinView); // once it shows
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(login), "controller");
        Activity rotated = controller.configurationChange().get();
        // The PIN fragment must be restored by the recreated activity, not rebuilt from the start.
        assertTrue(Screens.fragments(rotated).contains("SetPinFragment"));
        pin(view(rotated, "SetPinFragment", R.id.pinView), "246810");

        assertTrue(Screens.next(Screens.next(rotated)) instanceof HomeActivity);
    }

    @Test
    public void wrongPinShowsTheMessageAndStays() throws Exception {
        Activity login = login();
        pinScreen(login);
        // 111111 differs from the registered 246810.
        pin(view(login, "SetPinFragment", R.id.pinView), "111111");

        assertTrue(Screens.runUntil(() -> Screens.texts(login).contains("The username or password is incorrect")));
        assertTrue(Screens.fragments(login).contains("SetPinFragment"));
        // The login activity must stay open after the refusal.
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPinThenTheNewPinLogsIn() throws Exception {
        // The answer differs from the registered "Lotus" by a leading space and case, and the
        // reset step is still expected.
        Activity login = forgotPin(" lotus");
        pin(view(login, "RestPinFragment", R.id.pinView), "802468");
        click(view(login, "RestPinFragment", R.id.resetPinButton));
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // After the success alert's OK, the next screen is a new login.
        Activity again = Screens.next(login);
        assertTrue(Screens.runUntil(() -> Screens.texts(again).contains("E1001")));
        pinScreen(again);
        pin(view(again, "SetPinFragment", R.id.pinView), "802468");

        assertTrue(Screens.next(Screens.next(again)) instanceof HomeActivity);
    }

    @Test
    public void wrongSecurityAnswerShowsTheMessage() throws Exception {
        // Tulip is not the registered answer.
        Activity login = forgotPin("Tulip");

        assertTrue(Screens.texts(login).contains("Incorrect answer"));
        // The reset fragment must not appear after a wrong answer.
        assertFalse(Screens.fragments(login).contains("RestPinFragment"));
    }

    @Test
    public void chosenLanguageShowsItsTextsAndEnglishAgainOnlyEnglish() throws Exception {
        Activity login = login();
        for (int row : new int[]{1, 0}) { // 中文, then English
            click(login.findViewById(R.id.languageLayout));
            RecyclerView rows = view(login, "LanguageListFragment", R.id.language_recyclerview);
            // Row views exist only once the RecyclerView lays them out, so the test waits for the
            // holder.
            Screens.runUntil(() -> rows.findViewHolderForAdapterPosition(row) != null);
            click(rows.findViewHolderForAdapterPosition(row).itemView);
            click(view(login, "LanguageListFragment", R.id.action_button));
            Activity again = Screens.next(login);
            assertTrue(Screens.runUntil(() -> Screens.texts(again).contains("E1001")));
            // For row 0 the check short-circuits; only the Chinese round checks these texts.
            assertTrue(row == 0 || Screens.texts(again).containsAll(Arrays.asList("登录", "欢迎", "请选择您的公司", "保持登录")));
            assertEquals(row == 0 ? Locale.US : Locale.CHINA, Locale.getDefault());
            // The next round and the final check use the recreated screen.
            login = again;
        }

        // (?s) lets the dot match line breaks and \p{IsHan} matches any Han character, so after
        // English no Chinese text may be left.
        assertFalse(Screens.texts(login).toString(), Screens.texts(login).toString().matches("(?s).*\\p{IsHan}.*"));
    }

    @Test
    public void mandatoryUpdatePopupWhenTheConfigsVersionIsAboveTheApps() throws Exception {
        server.stop();
        // The server restarts with a seed whose update entry is one version above
        // BuildConfig.VERSION_CODE and marked mandatory.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8));
        server = new StubServer(seed.put("update", new JSONObject().put("version", BuildConfig.VERSION_CODE + 1).put("mandatory", true)));
        server.listen(StubServer.PORT);
        StorageUtils.setIsUpdatePopShown(false); // as in a new process: the flag lives in a static field
        login();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(popup.isShowing());
        assertEquals("Update available", shadowOf(popup).getTitle().toString());
        // A mandatory update leaves the negative button hidden, so the popup cannot be dismissed.
        assertFalse(popup.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void releaseNotesShowAtTheFirstStartUntilOk() throws Exception {
        // Removing the flag makes this start count as the first.
        notesSeen().remove("show_release_notes").commit();
        login();
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Release Notes", shadowOf(notes).getTitle().toString());
        click(notes.getButton(AlertDialog.BUTTON_POSITIVE));

        Activity again = Screens.next(Screens.launch());
        assertTrue(Screens.runUntil(() -> Screens.texts(again).contains("E1001")));
        // The same dialog object is still the latest, so the relaunch showed no new alert.
        assertSame(notes, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPinUserSignsInToELearning() throws Exception {
        Activity login = login();
        pinScreen(login);
        pin(view(login, "SetPinFragment", R.id.pinView), "246810");
        Activity home = Screens.next(Screens.next(login));
        Screens.openModule(home, "ELearning");
        WebView web = Screens.next(home).findViewById(R.id.webViewELearning);
        Screens.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        // Fetches the loaded URL outside the app and checks that the page names the employee as
        // signed in.
        HttpURLConnection site = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertTrue(StubServer.readBody(site.getInputStream()).contains("Signed in to e-learning as Mai Tran"));
    }

    /** What registration stores: the device linked on the stand-in, the disclaimer and registration done on the app. */
    private void register(String employee, String device) throws Exception {
        // Posts straight to the server's registration endpoint, so the test needs no registration
        // screens.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "api/Account/RegisterUserForNewAppAccess").openConnection();
        http.setDoOutput(true);
        // E1001 gets PIN 246810, any other employee 135791; every employee gets question 1 with
        // answer Lotus.
        http.getOutputStream().write(("{companyCode:'ALV01',companyEmployeeIDNum:'" + employee + "',password:'"
                + (employee.equals("E1001") ? "246810" : "135791") + "',deviceId:'" + device + "',secretQuestionId:'1',"
                + "secretQuestionAnswer:'Lotus'}").getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; anything but 200 fails the test.
        assertEquals(200, http.getResponseCode());
    }

    /** The launcher on a device where E1001 registered: the login with the company and the employee. */
    private Activity login() throws Exception {
        register("E1001", "device-9");
        // These flags mark the disclaimer and registration as done, so the launcher goes to the
        // login.
        RuntimeEnvironment.getApplication().getSharedPreferences("keepLogged", 0).edit()
                .putBoolean("disclaimer_shown", true).putBoolean("device_registered", true).commit();
        Activity login = Screens.next(Screens.launch());
        // The screen is ready once the employee id shows.
        assertTrue(Screens.runUntil(() -> Screens.texts(login).contains("E1001")));
        return login;
    }

    private static SharedPreferences.Editor notesSeen() {
        // Returns an editor; callers must commit it for the change to apply.
        return RuntimeEnvironment.getApplication().getSharedPreferences("keepLogged", 0).edit();
    }

    private static void pinScreen(Activity login) {
        click(view(login, "NewLoginFragment", R.id.termsAndConditionsCheckBox));
        click(view(login, "NewLoginFragment", R.id.nextButton));
    }

    /**
     * Returns after submitting the answer without waiting for the outcome; callers check the reset
     * fragment or the message.
     */
    private Activity forgotPin(String answer) throws Exception {
        Activity login = login();
        pinScreen(login);
        click(view(login, "SetPinFragment", R.id.resetTextView));
        Screens.runUntil(() -> Screens.texts(login).contains("What is your favourite flower?"));
        ((EditText) view(login, "SecurityQuestionFragment", R.id.answerEditText)).setText(answer);
        click(view(login, "SecurityQuestionFragment", R.id.nextButton));
        return login;
    }

    /** From the launcher through the disclaimer's Continue to the registration, then the company code. */
    private Activity companyCode(String code) {
        Activity disclaimer = Screens.next(Screens.launch());
        click(view(disclaimer, "DisclaimerFragment", R.id.termsAndConditionsCheckBox));
        click(view(disclaimer, "DisclaimerFragment", R.id.continueButton));
        Activity registration = Screens.next(disclaimer);
        assertTrue(registration instanceof NewRegistrationActivity);
        ((EditText) view(registration, "CompanyCodeFragment", R.id.companyCodeEditText)).setText(code);
        click(view(registration, "CompanyCodeFragment", R.id.termsAndConditionsCheckBox));
        click(view(registration, "CompanyCodeFragment", R.id.nextButton));
        // Waits for either outcome: the "Is this your company?" dialog or an error on the code
        // field.
        Screens.runUntil(() -> dialog(R.id.yesButtonTextView) != null
                || error(registration, "CompanyCodeFragment", R.id.companyCodeTextInputLayout) != null);
        return registration;
    }

    /** The seed's company code, "Is this your company?" Yes, then the employee id. */
    private Activity employeeId(String id) {
        Activity registration = companyCode("ALV01");
        click(dialog(R.id.yesButtonTextView));
        ((EditText) view(registration, "EmployeeIdFragment", R.id.employeeIDTextView)).setText(id);
        click(view(registration, "EmployeeIdFragment", R.id.nextButton));
        // Waits for any of three outcomes: the profile step, an employee id error or the OK dialog
        // of a device switch.
        Screens.runUntil(() -> Screens.fragments(registration).contains("UserProfileFragment")
                || error(registration, "EmployeeIdFragment", R.id.employeeIdInputLayout) != null || dialog(R.id.buttonOK) != null);
        return registration;
    }

    /** The view with this id in the dialog shown last, if that one is showing. */
    private static View dialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog still counts as the latest, so it is only used while it is showing.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    private static String error(Activity activity, String fragment, int layout) {
        CharSequence error = ((TextInputLayout) view(activity, fragment, layout)).getError();
        return error == null ? null : error.toString();
    }

    /** The view with this id in the last shown fragment of that class, once it is shown. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String fragment, int id) {
        // Waits until Screens.fragments lists the name before reading the fragment manager.
        Screens.runUntil(() -> Screens.fragments(activity).contains(fragment));
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // Searches from the end so the most recently added fragment of that class wins.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getClass().getSimpleName().equals(fragment)) {
                return (T) fragments.get(i).requireView().findViewById(id);
            }
        }
        // Reached when no fragment in the support manager has that simple name; Screens.describe
        // adds what the activity shows.
        throw new AssertionError(fragment + " not shown: " + Screens.describe(activity));
    }

    private static void pin(ViewGroup pin, String digits) {
        // Puts one digit in each box, in order; boxes past the string's length stay untouched.
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) pin.getChildAt(i)).setText(String.valueOf(digits.charAt(i)));
        }
        // The condition is true at once, so queued work the input posted gets a chance to run
        // before the caller checks.
        Screens.runUntil(() -> true);
    }

    private static void click(View view) {
        view.performClick();
        Screens.runUntil(() -> true);
    }
}
