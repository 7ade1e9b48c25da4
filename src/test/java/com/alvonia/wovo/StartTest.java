/*
 * Checks the splash screen's start sequence against a StubServer started for each test. Each test
 * launches the app with Screens.launch and follows it to NewLoginActivity with Screens.next.
 * Between those steps the app config, release notes and UI strings must be stored; a missing
 * update block, a current strings version or an unreachable config server must still let the start
 * go on.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.SplashScreenActivity;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.StorageUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/** The start: splash -> app config, release notes and UI strings from the backend -> the login host's disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void splashLoadsConfigAndStringsThenShowsTheDisclaimer() {
        Activity splash = Screens.launch();
        Activity login = Screens.next(splash);

        assertTrue(splash instanceof SplashScreenActivity);

        assertTrue(login instanceof NewLoginActivity);
        assertTrue(Screens.fragments(login).contains("DisclaimerFragment"));
        // The splash takes the API address from the served config, so it must equal the server's
        // base URL.
        assertEquals(server.baseUrl(), Config.WOVO_API);
        assertNotNull(StorageUtils.getReleaseNotesJSON());
        Context context = RuntimeEnvironment.getApplication();
        // The UI strings are stored in the MAIN_RESOURCE preferences, one key per string.
        assertEquals("Terms of Service", context.getSharedPreferences("MAIN_RESOURCE", Context.MODE_PRIVATE).getString("termstxt", null));
    }

    @Test
    public void splashGoesOnWhenTheConfigHasNoUpdateBlock() throws Exception {
        // The running server must be stopped first to free PORT, which the replacement then
        // listens on.
        server.stop();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8));
        seed.remove("update");
        server = new StubServer(seed);
        server.listen(StubServer.PORT);

        assertTrue(Screens.next(Screens.launch()) instanceof NewLoginActivity);
    }

    @Test
    public void splashSkipsTheStringsWhenTheirVersionIsCurrent() {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the en-US strings as version 1.0, so the splash skips them and MAIN_RESOURCE stays
        // empty.
        context.getSharedPreferences("RESOURCES_VERSION", Context.MODE_PRIVATE).edit().putString("en-US", "1.0").commit();

        assertTrue(Screens.next(Screens.launch()) instanceof NewLoginActivity);
        assertTrue(context.getSharedPreferences("MAIN_RESOURCE", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void splashGoesOnWhenTheConfigServerDoesNotAnswer() {
        // Nothing listens on port 1 of localhost, so the config request fails and the start must
        // go on without it.
        Config.GET_DOMAIN = "http://127.0.0.1:1/app_config.json";

        assertTrue(Screens.next(Screens.launch()) instanceof NewLoginActivity);
    }
}
