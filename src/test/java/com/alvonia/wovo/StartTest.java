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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(server.baseUrl(), Config.WOVO_API);
        assertNotNull(StorageUtils.getReleaseNotesJSON());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Terms of Service", context.getSharedPreferences("MAIN_RESOURCE", Context.MODE_PRIVATE).getString("termstxt", null));
    }

    @Test
    public void splashGoesOnWhenTheConfigServerDoesNotAnswer() {
        Config.GET_DOMAIN = "http://127.0.0.1:1/app_config.json";
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertTrue(Screens.next(splash) instanceof NewLoginActivity);
    }
}
