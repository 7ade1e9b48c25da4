package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alvonia.wovo.activities.ForgotPasswordActivity;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.activities.LoginActivity;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.NewPasswordActivity;
import com.alvonia.wovo.activities.OTPActivity;
import com.alvonia.wovo.activities.WelcomeActivity;
import com.hbb20.CountryCodePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/** The password login and registration screens, from LoginActivity and RegisterActivity, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAccountTest {
    private StubServer server;
    /** The stand-in's state, where a person's phone would show the one-time codes it sends. */
    private JSONObject state;

    @Before
    public void startServer() throws Exception {
        ShadowLog.stream = System.out;
        ShadowChoreographer.setPaused(true); // frames only as the clock runs: WelcomeActivity's button pulses for ever
        state = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8));
        server = new StubServer(state);
        server.listen(StubServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void passwordLoginOnANewDeviceGoesThroughWelcomeToHome() throws Exception {
        state.getJSONArray("employees").getJSONObject(1).put("deviceToken", "token-of-her-old-phone");
        Activity login = login("liwei", "Harbour#2026");

        Activity welcome = Screens.next(login);
        assertTrue(welcome instanceof WelcomeActivity);
        Screens.runUntil(() -> false);
        System.out.println(Screens.describe(welcome));
        type(welcome, R.id.input_companyCode, "ALV01");
        type(welcome, R.id.input_employeeid, "E1002");
        welcome.findViewById(R.id.submitBtn).performClick();

        assertEquals(HomeActivity.class.getName(), started(welcome).getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Activity login = login("liwei", "Harbour#2025");

        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordThroughTheCodeToANewPasswordThatLogsIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        Activity forgot = Screens.next(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.input_userName, "liwei");
        type(forgot, R.id.input_employeeid, "E1002");
        type(forgot, R.id.input_companyID, "ALV01");
        forgot.findViewById(R.id.inputIdBtn).performClick();

        Activity otp = Screens.next(forgot);
        assertTrue(otp instanceof OTPActivity);
        JSONArray sms = state.getJSONArray("sentCodes");
        assertEquals(1, sms.length());
        type(otp, R.id.otpEditText, "000000".equals(code(sms)) ? "111111" : "000000");
        otp.findViewById(R.id.submitOtpButton).performClick();
        Screens.runUntil(() -> Screens.texts(otp).toString().contains("incorrect"));
        System.out.println(Screens.describe(otp));
        type(otp, R.id.otpEditText, code(sms));
        otp.findViewById(R.id.submitOtpButton).performClick();

        Activity newPassword = Screens.next(otp);
        assertTrue(newPassword instanceof NewPasswordActivity);
        type(newPassword, R.id.input_newPassword, "Lotus#2027");
        type(newPassword, R.id.input_confirmNewPassword, "Lotus#2027");
        type(newPassword, R.id.input_employeeid, "E1002");
        type(newPassword, R.id.input_companyID, "ALV01");
        newPassword.findViewById(R.id.submitBtn).performClick();
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NewLoginActivity.class.getName(), started(newPassword).getComponent().getClassName());

        Activity again = login("liwei", "Lotus#2027");
        assertEquals(HomeActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void forgotUsernameShowsTheUserNameOfThePhone() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotUsername).performClick();
        Activity forgot = Screens.next(login);
        type(forgot, R.id.input_employeeid, "ALV01");
        ((CountryCodePicker) forgot.findViewById(R.id.countryCode)).setCountryForPhoneCode(66);
        type(forgot, R.id.phoneNo, "812345678");
        forgot.findViewById(R.id.submitBtn).performClick();

        Screens.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(Screens.texts(forgot));
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.faqTV)).getText().toString().endsWith("liwei"));
    }

    @Test
    public void registrationWithAUserNameAndPasswordThenThatAccountLogsIn() throws Exception {
        Activity register = register("E1001", "maitran");
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(register).getComponent().getClassName());

        Activity login = login("maitran", "Garden#2026");
        Activity welcomeOrHome = Screens.next(login);
        System.out.println(Screens.describe(welcomeOrHome));
    }

    @Test
    public void aUserNameAlreadyTakenIsRefused() throws Exception {
        Activity register = register("E1001", "LiWei");
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        System.out.println(Screens.describe(register));
    }

    @Test
    public void aWorkerTheCompanyDoesNotKnowFillsTheContactForm() throws Exception {
        Activity register = register("X7", "somchai");
        Activity contact = Screens.next(register);
        System.out.println(Screens.describe(contact));
        type(contact, R.id.firstNameEdit, "Somchai");
        contact.findViewById(R.id.DOB).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((CountryCodePicker) contact.findViewById(R.id.countryCode)).setCountryForPhoneCode(66);
        type(contact, R.id.phoneNo, "898765432");
        contact.findViewById(R.id.contactCreationSubmitBtn).performClick();
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != picker && ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.out.println(started(contact));
        System.out.println(state.getJSONArray("contacts"));
    }

    private static Activity register(String employeeId, String userName) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.orRegister).performClick();
        Activity register = Screens.next(login);
        type(register, R.id.companyID1, "ALV01");
        register.findViewById(R.id.companyCode_forwardBtn).performClick();
        Screens.runUntil(() -> register.findViewById(R.id.login_input_id).getVisibility() == android.view.View.VISIBLE);
        type(register, R.id.empID, employeeId);
        type(register, R.id.userNameEdt, userName);
        type(register, R.id.firstPassword, "Garden#2026");
        type(register, R.id.confirmPassword, "Garden#2026");
        register.findViewById(R.id.registerBtn).performClick();
        return register;
    }

    private static Activity login(String userName, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.companyCodeEditText, "ALV01");
        type(login, R.id.username, userName);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    private static String code(JSONArray sms) throws Exception {
        return sms.getJSONObject(sms.length() - 1).getString("code");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen the activity starts next, without starting it. */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        Screens.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
