/*
 * Drives the password login, forgot-password, forgot-username and registration screens under
 * Robolectric against a StubServer built from the seed JSON before each test. The server and the
 * tests share one JSONObject. Tests change it before acting, such as giving an employee another
 * device token, and read it afterwards for the sent one-time code, saved contacts and account
 * counts. A test starts from a freshly built LoginActivity, fills fields with type and clicks
 * buttons. It then follows each started screen with Screens.next and checks alert messages or the
 * next activity's class through alert and started. Teardown stops the server, ends animations and
 * clears StorageUtils' static instance so nothing carries into the next test.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonia.wovo.activities.AccountCreatedActivity;
import com.alvonia.wovo.activities.CreateContactActivity;
import com.alvonia.wovo.activities.ForgotPasswordActivity;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.activities.LoginActivity;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.NewPasswordActivity;
import com.alvonia.wovo.activities.OTPActivity;
import com.alvonia.wovo.activities.WelcomeActivity;
import com.alvonia.wovo.util.StorageUtils;
import com.hbb20.CountryCodePicker;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stubserver.StubServer;

/** The password login and registration screens, run from LoginActivity and RegisterActivity on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAccountTest {
    /**
     * Replaced in forgotUsernameRetriesAfterNoConnection after a stop, so stopServer always stops
     * whichever instance is current.
     */
    private StubServer server;
    /** The stand-in's state: the one-time codes it sends are read there, as a person reads the SMS. */
    private JSONObject state;

    @Before
    public void startServer() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as the clock runs: WelcomeActivity's button pulses for ever
        // The seed file is parsed anew for every test, so edits one test makes to state never
        // reach another.
        state = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8));
        // The server gets this same object, which is why a test can put values into state
        // beforehand and read what the server wrote afterwards.
        server = new StubServer(state);
        server.listen(StubServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
        // Runs after the server stop, clearing animations that the paused choreographer left
        // pending.
        Screens.endAnimations();
        ReflectionHelpers.setStaticField(StorageUtils.class, "sharedInstance", null); // the next test is a new process: no employee id kept
    }

    @Test
    public void passwordLoginOnANewDeviceGoesThroughWelcomeToHome() throws Exception {
        // Employee index 1 gets a device token different from this device's, so the login below
        // happens on what the server has as another device; the welcome screen is then expected to
        // say so.
        state.getJSONArray("employees").getJSONObject(1).put("deviceToken", "token-of-her-old-phone");
        Activity welcome = Screens.next(login("liwei", "Harbour#2026"));
        assertTrue(welcome instanceof WelcomeActivity);
        // runUntil's result is asserted, so the test fails if the company name never appears
        // rather than checking too early.
        assertTrue(Screens.runUntil(() -> text(welcome, R.id.welcomeTxt).contains("Alvonia Garments")));
        assertTrue(Screens.texts(welcome).get(0).contains("new device"));

        type(welcome, R.id.input_companyCode, "ALV01");
        type(welcome, R.id.input_employeeid, "E1002");
        welcome.findViewById(R.id.submitBtn).performClick();
        // started only reads the queued intent, so HomeActivity itself is never built here.
        assertEquals(HomeActivity.class.getName(), started(welcome));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // Differs from the working password only in the last digit.
        Activity login = login("liwei", "Harbour#2025");
        assertEquals("The username or password is incorrect", alert());
        // No intent was queued, so the refusal keeps the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordThroughTheCodeToANewPasswordThatLogsIn() throws Exception {
        Activity forgot = from(R.id.forgotPassword);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.input_userName, "liwei");
        type(forgot, R.id.input_employeeid, "E1002");
        type(forgot, R.id.input_companyID, "ALV01");
        forgot.findViewById(R.id.inputIdBtn).performClick();
        Activity otp = Screens.next(forgot);
        assertTrue(otp instanceof OTPActivity);
        // The server appends each code it sends to sentCodes in the shared state; entry 0 is the
        // one this request produced.
        JSONArray sms = state.getJSONArray("sentCodes");
        String code = sms.getJSONObject(0).getString("code");

        // Chooses a code certain to be wrong: if the real code is 000000 it types 111111,
        // otherwise 000000.
        type(otp, R.id.otpEditText, code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.submitOtpButton).performClick();
        // The wrong code must leave the OTP screen in place with this message before the right
        // code is tried.
        assertTrue(Screens.runUntil(() -> Screens.texts(otp).contains("The verification code is incorrect")));
        type(otp, R.id.otpEditText, code);
        otp.findViewById(R.id.submitOtpButton).performClick();
        Activity newPassword = Screens.next(otp);
        assertTrue(newPassword instanceof NewPasswordActivity);
        type(newPassword, R.id.input_newPassword, "Lotus#2027");
        type(newPassword, R.id.input_confirmNewPassword, "Lotus#2027");
        type(newPassword, R.id.input_employeeid, "E1002");
        type(newPassword, R.id.input_companyID, "ALV01");
        newPassword.findViewById(R.id.submitBtn).performClick();
        // The message is compared character for character, spelling included.
        assertEquals("Password Changed Succesfully.", alert());
        // Only the dialog's positive button leads on to the next screen, so it is pressed before
        // started is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NewLoginActivity.class.getName(), started(newPassword));

        // A fresh login with the new password proves the server stored it.
        assertEquals(HomeActivity.class.getName(), started(login("liwei", "Lotus#2027")));
    }

    @Test
    public void forgotUsernameShowsTheUserNameOfThePhone() {
        Activity forgot = from(R.id.forgotUsername);
        // On this screen the field with id input_employeeid takes the company code.
        type(forgot, R.id.input_employeeid, "ALV01");
        ((CountryCodePicker) forgot.findViewById(R.id.countryCode)).setCountryForPhoneCode(66);
        // With country code 66 set above, the number 812345678 is expected to match the seeded
        // user liwei.
        type(forgot, R.id.phoneNo, "812345678");
        forgot.findViewById(R.id.submitBtn).performClick();

        // The null check is needed because no dialog may exist until the server answers.
        Screens.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.faqTV) != null);
        assertEquals("Your username is liwei", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.faqTV)).getText().toString());
    }

    @Test
    public void forgotUsernameRetriesAfterNoConnection() throws Exception {
        // Stopping the server before the screen opens makes the request fail, so the timeout alert
        // appears.
        server.stop();
        Activity forgot = from(R.id.forgotUsername);
        type(forgot, R.id.input_employeeid, "ALV01");
        ((CountryCodePicker) forgot.findViewById(R.id.countryCode)).setCountryForPhoneCode(66);
        type(forgot, R.id.phoneNo, "812345678");
        forgot.findViewById(R.id.submitBtn).performClick();
        assertTrue(alert().contains("Connection TimeOut"));

        // A new server on the same state and port; assigning the field lets stopServer stop this
        // one.
        server = new StubServer(state);
        server.listen(StubServer.PORT);
        // The positive button repeats the request, which the restarted server now answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No null check here: the timeout alert already counts as the latest dialog.
        Screens.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.faqTV) != null);
        assertEquals("Your username is liwei", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.faqTV)).getText().toString());
    }

    @Test
    public void registrationThenTheNewAccountLogsIn() throws Exception {
        Activity register = register("E1001", "maitran", "Garden#2026 "); // the confirmation typed with a trailing space
        // Success is expected although the confirmation differs from the password Garden#2026 by
        // the trailing space.
        assertEquals("Succesfully registered. Please login..", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(register));

        // The account logs in with the password without the space.
        assertEquals(HomeActivity.class.getName(), started(login("maitran", "Garden#2026")));
    }

    @Test
    public void registrationFromRegisterLoginToAccountCreatedThenTheNewAccountLogsIn() throws Exception {
        // Fixes ANDROID_ID before any screen reads it, so the registration carries a known device
        // id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        Activity register = from(R.id.orRegister);
        // Back from the registration screen leads to the screen that takes the company code,
        // fetched with Screens.next.
        register.onBackPressed();
        Activity start = Screens.next(register);
        type(start, R.id.companyCodeEdit, "ALV01");
        start.findViewById(R.id.registerBtn).performClick();
        Screens.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The confirmation dialog names the seeded company for the code ALV01.
        assertEquals("Alvonia Garments", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.companyNameTv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        ImageButton avatar = start.findViewById(R.id.avatarImageButton);
        Screens.runUntil(() -> avatar.getDrawable() != null); // the default avatar shows once the list came
        avatar.performClick();
        ViewGroup avatars = ShadowDialog.getLatestDialog().findViewById(R.id.avatarGrid);
        // Waits for all three avatars before clicking, since the grid fills after the dialog
        // shows.
        Screens.runUntil(() -> avatars.getChildCount() == 3);
        // Child 1 is the second avatar; the end of the test expects avatarId 2 stored for this
        // employee.
        avatars.getChildAt(1).performClick();
        // The same field now takes the employee id for the second step.
        type(start, R.id.companyCodeEdit, "E1003");
        start.findViewById(R.id.registerBtn).performClick();
        Activity pin = Screens.next(start);
        // Appends the PIN one digit at a time to the hidden field, as typing would.
        for (char digit : "975310".toCharArray()) {
            ((EditText) pin.findViewById(R.id.mPinHiddenEditText)).append(String.valueOf(digit));
        }
        pin.findViewById(R.id.pinProceedBtn).performClick();
        Activity question = Screens.next(pin);
        assertTrue(Screens.runUntil(() -> Screens.texts(question).contains("What is your favourite flower?")));
        type(question, R.id.inputSecretAnswer, "Orchid");
        question.findViewById(R.id.nextButton).performClick();
        Activity created = Screens.next(question);
        assertTrue(created instanceof AccountCreatedActivity);
        // The created screen must show the title, the new employee id and the company name
        // together.
        assertTrue(Screens.texts(created).containsAll(Arrays.asList("Account Created", "E1003", "Alvonia Garments")));

        Activity login = Screens.next(created);
        assertTrue(Screens.runUntil(() -> Screens.texts(login).contains("E1003")));
        login.findViewById(R.id.termsAndConditionsCheckBox).performClick();
        login.findViewById(R.id.nextButton).performClick();
        // The PIN boxes exist only once SetPinFragment is shown, so the loop below waits for it.
        Screens.runUntil(() -> Screens.fragments(login).contains("SetPinFragment"));
        ViewGroup boxes = login.findViewById(R.id.pinView);
        // Fills the six boxes with the same PIN set at registration, one digit per box.
        for (int i = 0; i < 6; i++) {
            ((EditText) boxes.getChildAt(i)).setText("975310".substring(i, i + 1));
        }
        assertEquals(HomeActivity.class.getName(), started(Screens.next(login)));
        // Employee index 2 in the shared state is the one just registered, and its stored avatarId
        // must be the one picked.
        assertEquals(2, state.getJSONArray("employees").getJSONObject(2).getInt("avatarId"));
    }

    @Test
    public void aUserNameAlreadyTakenIsRefused() throws Exception {
        // Expected to be refused although it differs from the seeded liwei only in letter case.
        register("E1001", "LiWei");
        assertEquals("Username already exists, please try a different username.", alert());
        // The refused registration must leave exactly one password account in the shared state.
        assertEquals(1, state.getJSONArray("passwordAccounts").length());
    }

    @Test
    public void anUnknownCompanyAndAnEmployeeIdWithAnAccountAreRefused() throws Exception {
        Activity register = from(R.id.orRegister);
        // ALV1 is one character off the valid ALV01.
        type(register, R.id.companyID1, "ALV1");
        register.findViewById(R.id.companyCode_forwardBtn).performClick();
        assertEquals("Invalid Company. Please try again", alert());

        // Keeps the first alert so the wait below can tell when a new one appears; otherwise
        // alert() would return the old message at once.
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        // E1002 already has a password account, the one other tests log in with.
        register("E1002", "weili");
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != invalid);
        assertEquals("Employee ID already exists", alert());
        assertEquals(1, state.getJSONArray("passwordAccounts").length());
    }

    @Test
    public void aWorkerTheCompanyDoesNotKnowSavesTheContactForm() throws Exception {
        Activity contact = Screens.next(register("W77", "somchai"));
        assertTrue(contact instanceof CreateContactActivity);
        assertTrue(Screens.runUntil(() -> Screens.texts(contact).contains("Sewing")));
        type(contact, R.id.firstNameEdit, "Somchai");
        contact.findViewById(R.id.DOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May: 12 May 1990, saved below as 12/05/1990.
        picker.updateDate(1990, 4, 12);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The date field is filled after the picker closes, so the test waits for text in it.
        Screens.runUntil(() -> ((EditText) contact.findViewById(R.id.DOB)).length() > 0);
        ((CountryCodePicker) contact.findViewById(R.id.countryCode)).setCountryForPhoneCode(66);
        // With code 66 the number is saved as cleanPhoneNumber 66898765432.
        type(contact, R.id.phoneNo, "898765432");
        contact.findViewById(R.id.contactCreationSubmitBtn).performClick();

        // DatePickerDialog is an AlertDialog, so until a new alert shows the latest one is still
        // the picker.
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != picker);
        assertEquals("Succesfully registered. Please login..", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NewLoginActivity.class.getName(), started(contact));
        JSONObject saved = state.getJSONArray("contacts").getJSONObject(0);
        // Checks three saved fields in one comparison: the date as dd/MM/yyyy, the code-prefixed
        // number and the employee id.
        assertEquals("12/05/1990 66898765432 W77", saved.getString("dateOfBirth") + " " + saved.getString("cleanPhoneNumber")
                + " " + saved.getString("companyEmployeeIDNum"));
    }

    /**
     * Builds and sets up a fresh LoginActivity, clicks the given link and returns the activity
     * that click started.
     */
    private static Activity from(int link) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        return Screens.next(login);
    }

    /**
     * Returns the login activity without waiting, so callers check the alert or the started screen
     * themselves.
     */
    private static Activity login(String userName, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.companyCodeEditText, "ALV01");
        type(login, R.id.username, userName);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    private static Activity register(String employeeId, String userName) {
        // Uses a confirmation equal to the password, so registration fails only on the employee id
        // or user name.
        return register(employeeId, userName, "Garden#2026");
    }

    private static Activity register(String employeeId, String userName, String confirmation) {
        Activity register = from(R.id.orRegister);
        type(register, R.id.companyID1, "ALV01");
        register.findViewById(R.id.companyCode_forwardBtn).performClick();
        // The employee fields appear only after the company code is accepted, so typing waits for
        // that section.
        Screens.runUntil(() -> register.findViewById(R.id.login_input_id).getVisibility() == View.VISIBLE);
        type(register, R.id.empID, employeeId);
        type(register, R.id.userNameEdt, userName);
        type(register, R.id.firstPassword, "Garden#2026");
        type(register, R.id.confirmPassword, confirmation);
        // Returns without waiting for the result; the caller reads the alert or the next screen.
        register.findViewById(R.id.registerBtn).performClick();
        return register;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText sends no key events, so the screen sees only the text change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the alert the screen shows, once it shows one. */
    private static String alert() {
        // Waits until some alert exists; this is the first one shown, unless a caller waits for a
        // newer alert first.
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The class of the screen the activity starts next, without starting it. */
    private static String started(Activity from) {
        // A one-element array lets the lambda keep the intent it saw, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is stored the
        // moment it is seen.
        Screens.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Gives null if no activity was started before runUntil gave up.
        return next[0] == null ? null : next[0].getComponent().getClassName();
    }
}
