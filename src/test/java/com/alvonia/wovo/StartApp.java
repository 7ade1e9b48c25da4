package com.alvonia.wovo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The README's start command: starts the stand-in server, launches the manifest's launcher activity under Robolectric
 * (the app's host here) and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Activity screen = Screens.launch();
            for (int i = 0; screen != null && i < 5; i++) {
                System.out.println(Screens.describe(screen));
                screen = Screens.next(screen);
            }
        } finally {
            server.stop();
        }
    }
}
