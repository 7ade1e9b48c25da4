package com.alvonia.wovo;

import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.model.CompanyModulesModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.StorageUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Drives the app as its host does here: runs the main looper while the stand-in server answers, follows started screens. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper (and its clock) until the condition holds or about ten seconds pass. */
    public static boolean runUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, while idleFor moves the looper's own clock. Each round
        // adds 50 ms of looper time but sleeps only 10 ms, so ten real seconds can cover up to
        // about 50 looper seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The sleep gives the server's threads real time to answer between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and reports the condition as unmet.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() {
        // A new process starts without the dialogs a former test left counted as open, its cached session and its
        // animations.
        for (String counter : new String[]{"dialogReloginCount", "onNetworkFailedCount"}) {
            // Static counters outlive a test within the same class loader.
            ReflectionHelpers.setStaticField(DialogUtility.class, counter, 0);
        }
        // Forces the next use to read the preferences stored for this launch.
        ReflectionHelpers.setStaticField(StorageUtils.class, "sharedInstance", null);
        endAnimations();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /**
     * Stores what a PIN login with "keep me logged in" stores for the seed employee (the token that the stand-in
     * server issues for its PIN, the company and the user), then starts the app from the launcher: the splash goes
     * straight on to HomeActivity, which is returned.
     */
    public static Activity home(StubServer server, String employeeNumber, String pin) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "token").openConnection();
        http.setDoOutput(true);
        // For E1001 the username is E1001_companyCode_1001.
        String form = "grant_type=password&username=" + employeeNumber + "_companyCode_1001&password=" + pin;
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        JSONObject token = new JSONObject(StubServer.readBody(http.getInputStream()));
        HttpURLConnection get = (HttpURLConnection) new URL(server.baseUrl() + "api/User/GetUser").openConnection();
        get.setRequestProperty("Authorization", "Bearer " + token.getString("access_token"));
        JSONObject user = new JSONObject(StubServer.readBody(get.getInputStream()));
        Context context = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the values are stored before the launched screens read
        // them. These flags let the splash skip the disclaimer and the login.
        context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                .putBoolean("disclaimer_shown", true).putBoolean("loggedOnce", true)
                .putBoolean("logged", true).putBoolean("is_currently_logged", true)
                .putString("token", token.getString("access_token")).putString("current_language", token.getString("cultureKey"))
                .putString("companyID", "1001").putString("companyCode", "ALV01").putString("employeeID", employeeNumber)
                .putString("userID", String.valueOf(user.getInt("id")))
                .commit();
        // Records resource version "1.0" for the token's language.
        context.getSharedPreferences("RESOURCES_VERSION", Context.MODE_PRIVATE).edit().putString(token.getString("cultureKey"), "1.0").commit();
        return next(launch());
    }

    /** Opens a module from HomeActivity's menu, by its claim name, once the menu has the company's modules. */
    public static void openModule(Activity home, String claimName) {
        runUntil(() -> ((HomeActivity) home).getCompanyModeules() != null);
        CompanyModulesModel[] modules = ((HomeActivity) home).getCompanyModeules();
        GridView grid = home.findViewById(R.id.home_menu_grid);
        // Grid position i matches modules[i]. There is no break, so every module with that claim
        // name is clicked.
        for (int i = 0; i < modules.length; i++) {
            if (modules[i].getClaimName().equals(claimName)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
    }

    /** Waits for the activity to start another one, then starts that one as the system would; null if it starts none. */
    public static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue. The lambda keeps it, since a
        // second call would not return it.
        runUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (started[0] == null) {
            return null;
        }
        return start(started[0]);
    }

    /**
     * Drops the running animations: a pulsing button restarts itself for ever, and the main thread's animation handler
     * outlives the test, so a later test's looper would run it without end.
     */
    public static void endAnimations() {
        ((List<?>) ReflectionHelpers.getField(AnimationHandler.getInstance(), "mAnimationCallbacks")).clear();
    }

    /** Hands a push message in as the push service does: a broadcast to the app's push receiver. */
    public static void push(String message) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("pushy.me").setPackage(context.getPackageName()).putExtra("message", message));
        // Runs the receiver before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup carries the activity through create, start and resume until it is visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown fragments of a screen, by class name. */
    public static List<String> fragments(Activity activity) {
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isAdded() && !f.isHidden()) {
                    names.add(f.getClass().getSimpleName());
                }
            }
        }
        return names;
    }

    /** The texts a person sees on the screen, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone subtrees are skipped, so only texts on screen are listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static String describe(Activity activity) {
        // Idles first so pending layout and posted updates show in the description.
        shadowOf(Looper.getMainLooper()).idle();
        return "screen: " + activity.getClass().getSimpleName() + "\nfragments: " + fragments(activity)
                + "\ntexts: " + texts(activity);
    }
}
