/*
 * Robolectric tests of the profile sheet, the settings screens and the user-name change, each
 * against its own StubServer. Each test reaches a screen through Screens and the private helpers,
 * acts on its views, and waits with Screens.runUntil. It then checks the server directly over
 * HTTP. A token request with form fields shows which password or PIN is now accepted, and a
 * GetUser request shows what was saved or whether an old token still works. dialogAfter is the
 * common way to wait for the confirmation or result dialog each action opens.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvonia.wovo.activities.ChangeUsernameActivity;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.fragment.BottomSheetFragment.ConfirmSecurityQuestion;
import com.alvonia.wovo.fragment.BottomSheetFragment.UpdatePinFragment;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.Supplier;

import stubserver.StubServer;

/** Profile sheet, settings (my info, password, sign out), change of user name, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Replaced inside changedUserNameReachesTheServer, so stopServer stops whichever server the
     * test ended with.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void deletedAccountCannotLogIn() throws Exception {
        Activity home = Screens.home(server, "E1001", "246810");
        home.findViewById(R.id.home_profile_icon).performClick();
        Activity profile = Screens.next(home);
        // Two seconds on the uptime clock covers the one-second delay before the sheet loads the
        // user, so the delete tap comes after that load.
        long loaded = SystemClock.uptimeMillis() + 2000; // the sheet asks for the user a second after it opens
        Screens.runUntil(() -> SystemClock.uptimeMillis() > loaded && Screens.fragments(profile).isEmpty());
        // The delete row opens a dialog, and its okButton confirms the deletion.
        dialogAfter(() -> profile.findViewById(R.id.deleteAccountCardView).performClick()).findViewById(R.id.okButton).performClick();

        assertTrue(Screens.next(profile) instanceof NewLoginActivity);
        // A 400 from the token endpoint shows the deleted account no longer logs in. The login
        // name is the employee id, then _companyCode_, then the company number, as in every token
        // call here.
        assertEquals(400, call("token", null, "grant_type=password&username=E1001_companyCode_1001&password=246810"));
    }

    @Test
    public void changedPinLogsIn() throws Exception {
        Activity profile = profile("E1001", "246810");
        profile.findViewById(R.id.changePinCardView).performClick();
        // Changing the PIN first asks the security question in a bottom sheet.
        View question = sheet(profile, ConfirmSecurityQuestion.class);
        // The question text arrives after the sheet opens, so the answer is typed only once the
        // question shows.
        Screens.runUntil(() -> ((TextView) question.findViewById(R.id.questionTextView)).length() > 0);
        ((EditText) question.findViewById(R.id.answerEditText)).setText("Lotus");
        question.findViewById(R.id.nextButton).performClick();
        View newPin = sheet(profile, UpdatePinFragment.class);
        // The PIN view holds one EditText per digit, and the six children are filled in order.
        for (int i = 0; i < 6; i++) {
            ((EditText) ((ViewGroup) newPin.findViewById(R.id.pinView)).getChildAt(i)).setText(String.valueOf("802468".charAt(i)));
        }
        dialogAfter(() -> newPin.findViewById(R.id.resetPinButton).performClick()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.next(profile) instanceof NewLoginActivity);
        // Both sides are checked: the new PIN is accepted and the old one is refused.
        assertEquals(200, call("token", null, "grant_type=password&username=E1001_companyCode_1001&password=802468"));
        assertEquals(400, call("token", null, "grant_type=password&username=E1001_companyCode_1001&password=246810"));
    }

    @Test
    public void changePinTappedBeforeTheUserLoadsDoesNothingAndOnceShownAsksTheQuestion() throws Exception {
        Activity home = Screens.home(server, "E1001", "246810");
        home.findViewById(R.id.home_profile_icon).performClick();
        Activity profile = Screens.next(home);
        // This first tap comes before the user details load. The test then waits for the employee
        // id, taps again, and the sheet it finds must fill in its question.
        profile.findViewById(R.id.changePinCardView).performClick(); // the user details come a second later
        TextView employee = profile.findViewById(R.id.employeeIdTextView);
        assertTrue(Screens.runUntil(() -> employee.getText().toString().contains("E1001")));
        profile.findViewById(R.id.changePinCardView).performClick();

        TextView question = sheet(profile, ConfirmSecurityQuestion.class).findViewById(R.id.questionTextView);
        assertTrue(Screens.runUntil(() -> question.length() > 0));
    }

    @Test
    public void afterASignOutTheProfileShowsTheNextEmployeeAndAsksHerQuestion() throws Exception {
        // Set before any screen starts, so the pause covers every activity in this test.
        ShadowChoreographer.setPaused(true); // frames only as the clock runs: the carousel and progress dots restart for ever
        profile("E1001", "246810");
        Activity settings = settings();
        dialogAfter(() -> settings.findViewById(R.id.linear_signout).performClick()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.runUntil(() -> shadowOf(settings).getNextStartedActivity() != null)); // the login, not started here

        // The second login runs in the same app state after the sign-out, so anything kept from
        // E1001's session would show here.
        Activity profile = profile("E1002", "135791");
        profile.findViewById(R.id.changePinCardView).performClick();
        TextView question = sheet(profile, ConfirmSecurityQuestion.class).findViewById(R.id.questionTextView);
        Screens.runUntil(() -> question.length() > 0);
        // The exact question text shown after the second login.
        assertEquals("你出生在哪个城镇？", question.getText().toString());
    }

    @Test
    public void myInfoSavesTheTimeZone() throws Exception {
        Activity info = open(settings(), R.id.linear_Editprofie);
        Spinner zones = info.findViewById(R.id.timeZoneSpinner);
        // Waits until the zone list has more than one entry and the language spinner has a
        // selection before choosing a zone.
        Screens.runUntil(() -> zones.getCount() > 1 && ((Spinner) info.findViewById(R.id.languageSpinner)).getSelectedItem() != null);
        // The zone is chosen by its displayed label, and the server must then store the matching
        // IANA zone id.
        zones.setSelection(((ArrayAdapter<String>) zones.getAdapter()).getPosition("(UTC+06:30) Yangon (Rangoon)"));
        dialogAfter(() -> info.findViewById(R.id.submitProfileBtn).performClick());

        // Read back with a fresh token, so this is the value the server stored, not the app's
        // copy.
        assertEquals("Asia/Yangon", user("E1001").getString("dateTimeZone"));
    }

    @Test
    public void signOutFromSettingsEndsTheSession() throws Exception {
        Activity settings = settings();
        // The session token is taken before signing out, so the old token can be tried afterwards.
        String token = settings.getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("token", null);
        dialogAfter(() -> settings.findViewById(R.id.linear_signout).performClick()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.next(settings) instanceof NewLoginActivity);
        // A 401 means the server no longer accepts the token from before the sign-out.
        assertEquals(401, call("api/User/GetUser", token, null));
    }

    @Test
    public void changedPasswordLogsInAfterTheRelogin() throws Exception {
        Activity change = open(settings(), R.id.linear_changePass);
        String token = change.getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("token", null);
        // The old password is the PIN used for the login. The positive button of the resulting
        // dialog leads to the login screen.
        dialogAfter(() -> type(change, "246810", "Orchid#2026", "Orchid#2026")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.next(change) instanceof NewLoginActivity);
        assertEquals(401, call("api/User/GetUser", token, null));
        // %23 is the form-encoded '#', so this logs in with the new password exactly as typed.
        assertEquals(200, call("token", null, "grant_type=password&username=E1001_companyCode_1001&password=Orchid%232026"));
    }

    @Test
    public void passwordRulesStopTheChange() throws Exception {
        Activity change = open(settings(), R.id.linear_changePass);
        TextInputLayout rule = change.findViewById(R.id.inputLayoutPassword);
        // Seven characters, so the length rule stops it first.
        type(change, "246810", "Orch#26", "Orch#26");
        assertEquals("Password should be minimum 8 characters", rule.getError().toString());
        // The new password differs from the old field's text only by case and a trailing space,
        // and the expected error shows this still counts as the same password.
        type(change, "Orchid#2026", "orchid#2026 ", "orchid#2026 ");
        assertEquals("New Password cannot be same as Old Password", rule.getError().toString());
        // Neither attempt reached the server, so the original PIN still logs in.
        assertEquals(200, call("token", null, "grant_type=password&username=E1001_companyCode_1001&password=246810"));
    }

    @Test
    public void changedUserNameReachesTheServer() throws Exception {
        server.stop(); // an employee id with a hyphen, which the new name's character filter would blank
        // Rebuilds the server from the seed file with the first employee's id changed, then
        // listens on StubServer.PORT again.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8));
        seed.getJSONArray("employees").getJSONObject(0).put("companyEmployeeIDNum", "E-1001");
        server = new StubServer(seed);
        server.listen(StubServer.PORT);
        Screens.home(server, "E-1001", "246810");
        // The screen is started directly rather than from the menu.
        Activity change = Robolectric.buildActivity(ChangeUsernameActivity.class).setup().get();
        // The company id field fills from the loaded user, so the new name is typed only after
        // that.
        Screens.runUntil(() -> ((EditText) change.findViewById(R.id.input_companyID)).length() > 0);
        ((EditText) change.findViewById(R.id.input_newUsername)).setText("mai.tran");
        dialogAfter(() -> change.findViewById(R.id.submitNewUsernameBtn).performClick());

        // Looked up under the hyphenated id, which must now carry the new user name.
        assertEquals("mai.tran", user("E-1001").getString("userName"));
    }

    /** The profile sheet from the home screen of the employee, once it shows her employee id. */
    private Activity profile(String employee, String pin) throws Exception {
        Activity home = Screens.home(server, employee, pin);
        home.findViewById(R.id.home_profile_icon).performClick();
        Activity profile = Screens.next(home);
        // Fails the test if the employee id never appears on the sheet.
        assertTrue(Screens.runUntil(() -> ((TextView) profile.findViewById(R.id.employeeIdTextView)).getText().toString().contains(employee)));
        return profile;
    }

    /** The settings screen, from the home screen's menu. */
    private Activity settings() throws Exception {
        Activity home = Screens.home(server, "E1001", "246810");
        home.findViewById(R.id.home_menu_icon).performClick();
        Screens.openModule(home, "Settings");
        return Screens.next(home);
    }

    /**
     * Taps a row and returns the activity that tap started.
     */
    private static Activity open(Activity from, int row) {
        from.findViewById(row).performClick();
        return Screens.next(from);
    }

    /**
     * Fills the three password fields and submits; the caller checks the outcome.
     */
    private static void type(Activity change, String old, String password, String confirm) {
        ((EditText) change.findViewById(R.id.input_oldPassword)).setText(old);
        ((EditText) change.findViewById(R.id.input_newPassword)).setText(password);
        ((EditText) change.findViewById(R.id.input_confirmNewPassword)).setText(confirm);
        change.findViewById(R.id.submitNewPasswordBtn).performClick();
    }

    /** The view of the profile's bottom sheet of that class, once it is shown. */
    private static View sheet(Activity activity, Class<? extends Fragment> type) {
        // Only a fragment of the given class that already has its view counts; a sheet that is
        // added but not yet created has no view.
        Supplier<Optional<Fragment>> shown = () -> ((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).findFirst();
        Screens.runUntil(() -> shown.get().isPresent());
        return shown.get().get().getView();
    }

    /** Runs the action, then waits for the dialog it opens. */
    private static AlertDialog dialogAfter(Runnable action) {
        // Compared by identity with the dialog shown before, so an older dialog still on record
        // does not count as the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** GetUser with a fresh token: the stand-in's state as the next read sees it. */
    private JSONObject user(String employee) throws Exception {
        // Every lookup logs in with the original PIN, so it works only for employees whose
        // password is unchanged.
        JSONObject token = new JSONObject(read(post("token", null, "grant_type=password&username=" + employee + "_companyCode_1001&password=246810")));
        return new JSONObject(read(post("api/User/GetUser", token.getString("access_token"), null)));
    }

    private int call(String path, String token, String form) throws Exception {
        // Reading the response code sends the request; the body is never read.
        return post(path, token, form).getResponseCode();
    }

    /**
     * With no form this is a GET. Writing the form body makes HttpURLConnection send a POST.
     * Nothing is sent until the caller reads the response.
     */
    private HttpURLConnection post(String path, String token, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (token != null) {
            http.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return http;
    }

    /**
     * Meant for successful responses: getInputStream throws for error statuses, so error codes are
     * checked with call instead.
     */
    private static String read(HttpURLConnection http) throws Exception {
        return StubServer.readBody(http.getInputStream());
    }
}
