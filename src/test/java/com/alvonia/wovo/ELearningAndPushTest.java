/*
 * Robolectric tests that drive the app against a StubServer started fresh for each test and
 * stopped after it. Two tests open the e-learning module from a home screen whose user is also
 * written to the local database. One then checks the web view's login URL, and the other checks
 * the session-expired dialog. The third test hands two newsletter pushes in through Screens.push,
 * then checks the posted notifications and the intent behind one of them.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alvonia.wovo.activities.ELearningActivity;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.activities.NewsLetterInfoActivity;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.util.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import stubserver.StubServer;

/** E-learning's web login from the home menu, and push notifications as the push service hands them in. */
@RunWith(RobolectricTestRunner.class)
public class ELearningAndPushTest {
    /**
     * A new server for every test, so state changed by one test never reaches the next.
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
    public void eLearningLogsInOnTheSiteWithTheEncryptedPassword() throws Exception {
        Activity home = homeWithStoredUser();
        Screens.openModule(home, "ELearning");
        Activity eLearning = Screens.next(home);
        WebView web = eLearning.findViewById(R.id.webViewELearning);
        // The page URL appears only after the screen's own calls finish, so the test waits until
        // the web view reports a loaded URL.
        Screens.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        String url = shadowOf(web).getLastLoadedUrl();
        // Only the prefix is compared, because the password parameter is encrypted text.
        assertTrue(url, url.startsWith(server.baseUrl() + "learning/?username=E1001&password="));
        // Fetching the loaded URL from the server checks that the encrypted password is accepted;
        // the page text must name the signed-in user.
        HttpURLConnection site = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, site.getResponseCode());
        assertTrue(StubServer.readBody(site.getInputStream()).contains("Signed in to e-learning as Mai Tran"));
    }

    @Test
    public void eLearningAsksToLogInAgainWhenTheKeysCallIsRefused() throws Exception {
        Activity home = homeWithStoredUser();
        // Waiting for the company modules first means the bad token set below affects only the
        // calls made after the module opens.
        Screens.runUntil(() -> ((HomeActivity) home).getCompanyModeules() != null);
        // NetworkUtils.getHeaders reads Config.TOKEN on each request, so every later call carries
        // a token the server should refuse with 401.
        Config.TOKEN = "expired";
        Screens.openModule(home, "ELearning");
        assertNotNull(Screens.next(home));
        // The message must be the session-expired text that
        // NetworkUtils.isHandledAuthorizationError gives the dialog.
        assertTrue(Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Session Expired".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
    }

    @Test
    public void eachNewsletterPushOpensItsOwnNewsletter() throws Exception {
        Screens.home(server, "E1001", "246810");
        Screens.push("{\"type\":\"newsletter\",\"id\":\"301\",\"message\":\"Safety+week+starts\"}");
        // A real sleep, so the wall clock differs by more than a second between the two pushes.
        Thread.sleep(1100);
        Screens.push("{\"type\":\"newsletter\",\"id\":\"302\",\"message\":\"Canteen+menu\"}");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two notifications must be posted, not one replaced by the other.
        assertEquals(2, posted.size());
        // The order of getAllNotifications is not relied on. The first push is picked out by its
        // text, where the '+' signs of the payload must appear as spaces.
        Notification first = posted.get(0).extras.getString(Notification.EXTRA_TEXT).equals("Safety week starts") ? posted.get(0) : posted.get(1);
        // The last saved intent of the PendingIntent is the screen a tap opens.
        Intent tap = shadowOf(first.contentIntent).getSavedIntents()[shadowOf(first.contentIntent).getSavedIntents().length - 1];
        assertEquals(NewsLetterInfoActivity.class.getName(), tap.getComponent().getClassName());
        // The id arrives as a string in the payload and must reach the screen as the int extra
        // companyPostId. The default 0 would mean the extra is missing.
        assertEquals(301, tap.getIntExtra("companyPostId", 0));
    }

    /**
     * Logs in, fetches GetUser with the session token kept in keepLogged, and writes that user
     * with a password into the app's database. Returns the home screen.
     */
    private Activity homeWithStoredUser() throws Exception {
        Activity home = Screens.home(server, "E1001", "246810");
        // The password login's welcome step stores the user, with the password typed, in the app's database.
        Context context = RuntimeEnvironment.getApplication();
        HttpURLConnection get = (HttpURLConnection) new URL(server.baseUrl() + "api/User/GetUser").openConnection();
        get.setRequestProperty("Authorization", "Bearer " + context.getSharedPreferences("keepLogged", 0).getString("token", ""));
        UserModel user = new UserModel();
        user.setUserData(new JSONObject(StubServer.readBody(get.getInputStream())));
        // Set to the same value used for the login above.
        user.setPassword("246810");
        new DbUtil(context).insertUserDetails(user);
        return home;
    }
}
