package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.NewRegistrationActivity;
import com.alvonia.wovo.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubserver.StubServer;

/** First run: the disclaimer's Continue, then registration with company code, employee id, PIN and question, then the login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        ShadowLog.stream = System.out;
        // On a free port, so that builds running side by side don't collide; the splash reads the config from it.
        server = StubServer.fromSeedFile();
        server.listen(0);
        Config.GET_DOMAIN = server.baseUrl() + "app_config.json";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-9");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newUserRegistersAndLandsOnTheLogin() {
        Activity registration = registration();
        companyCode(registration, "ALV01");
        System.out.println(Screens.describe(registration));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesButtonTextView));
        System.out.println(Screens.describe(registration));
        type(registration, "EmployeeIdFragment", R.id.employeeIDTextView, "E1001");
        click(view(registration, "EmployeeIdFragment", R.id.nextButton));
        Screens.runUntil(() -> Screens.fragments(registration).contains("UserProfileFragment"));
        System.out.println(Screens.describe(registration));
        click(view(registration, "UserProfileFragment", R.id.nextButton));
        Screens.runUntil(() -> Screens.fragments(registration).contains("SetRegPinFragment"));
        pin(view(registration, "SetRegPinFragment", R.id.pinView), "975310");
        click(view(registration, "SetRegPinFragment", R.id.nextButton));
        Screens.runUntil(() -> Screens.texts(registration).contains("What is your favourite flower?"));
        System.out.println(Screens.describe(registration));
        type(registration, "SetSecurityQuestionFragment", R.id.answerEditText, "Orchid");
        click(view(registration, "SetSecurityQuestionFragment", R.id.nextButton));
        Activity login = Screens.next(registration);
        System.out.println(Screens.describe(login));
        Screens.runUntil(() -> Screens.texts(login).contains("E1001"));
        click(view(login, "NewLoginFragment", R.id.termsAndConditionsCheckBox));
        click(view(login, "NewLoginFragment", R.id.nextButton));
        pin(view(login, "SetPinFragment", R.id.pinView), "975310");
        Activity next = Screens.next(login);
        System.out.println(Screens.describe(login));
        System.out.println(Screens.describe(next));
        Activity home = Screens.next(next);
        System.out.println(Screens.describe(home));
    }

    private static void pin(ViewGroup pin, String digits) {
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) pin.getChildAt(i)).setText(String.valueOf(digits.charAt(i)));
        }
        Screens.runUntil(() -> true);
    }

    private Activity registration() {
        Activity disclaimer = Screens.next(Screens.launch());
        click(view(disclaimer, "DisclaimerFragment", R.id.termsAndConditionsCheckBox));
        click(view(disclaimer, "DisclaimerFragment", R.id.continueButton));
        return Screens.next(disclaimer);
    }

    private void companyCode(Activity registration, String code) {
        type(registration, "CompanyCodeFragment", R.id.companyCodeEditText, code);
        click(view(registration, "CompanyCodeFragment", R.id.termsAndConditionsCheckBox));
        click(view(registration, "CompanyCodeFragment", R.id.nextButton));
        Screens.runUntil(() -> false);
    }

    /** The view with this id in the last shown fragment of that class, once it is shown. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String fragment, int id) {
        Screens.runUntil(() -> Screens.fragments(activity).contains(fragment));
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getClass().getSimpleName().equals(fragment)) {
                return (T) fragments.get(i).requireView().findViewById(id);
            }
        }
        throw new AssertionError(fragment + " not shown: " + Screens.describe(activity));
    }

    private static void type(Activity activity, String fragment, int id, String text) {
        ((EditText) view(activity, fragment, id)).setText(text);
    }

    private static void click(View view) {
        view.performClick();
        Screens.runUntil(() -> true);
    }
}
