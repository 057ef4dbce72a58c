/*
 * Runs Launcher under Robolectric in three cases: started from the manifest's launcher entry, on a
 * first run, and on a later run with a stored address. Setup fetches the application and the
 * "AppPrefs" preferences that the tests read and seed. It then starts the androidx.startup
 * provider before any activity is built. The first-run and later-run tests call doThis themselves.
 * They check the "isFirstTime" and "mtrans" keys and the next started activity through
 * assertOpensMainActivity.
 */
package com.telnezo.mtransbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.startup.InitializationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void startWorkManager() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the code under test uses, so the tests can seed it and inspect
        // what was written.
        prefs = app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // Robolectric creates manifest providers only on request; Android does it at start.
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    /** Job 1: the launcher entry starts Launcher and the real WorkManager runs the licence check. */
    @Test
    public void launcherEntryRunsTheLicenceCheckAndShowsExpired() throws Exception {
        // The entry activity is looked up from the manifest instead of naming Launcher, so the
        // cast below also checks that the launcher entry really is Launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> entry =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before the licence check is
        // awaited.
        Launcher launcher = (Launcher) Robolectric.buildActivity(entry, launch).setup().get();

        // Today is after 05-03-2025.
        long deadline = System.currentTimeMillis() + 20_000;
        // The check finishes asynchronously, so the loop drains the main looper and sleeps 20 ms
        // until expired becomes visible or 20 seconds pass. A timeout falls through to the assert
        // below and fails there.
        while (launcher.expired.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, launcher.expired.getVisibility());
        System.out.println("Launcher shows: " + launcher.expired.getText());
    }

    /** Job 2: the first run asks for an address; an empty one is refused. */
    @Test
    public void firstRunStoresTheAddressAndOpensMainActivity() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.doThis();
        EditText input = launcher.findViewById(R.id.urlInput);
        View go = launcher.findViewById(R.id.go);

        // With the input still empty, the click must show the toast, leave "isFirstTime" unwritten
        // and start nothing.
        go.performClick();
        assertEquals("Please enter a valid URL", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("isFirstTime"));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        input.setText("http://example.com/board");
        go.performClick();
        assertOpensMainActivity(launcher, "http://example.com/board");
        // The default is true, so reading false proves the first run wrote the flag.
        assertFalse(prefs.getBoolean("isFirstTime", true));
        assertEquals("http://example.com/board", prefs.getString("mtrans", null));
    }

    /** Job 3: later runs open MainActivity with the stored address. */
    @Test
    public void laterRunOpensTheStoredAddress() {
        // commit() writes synchronously, so the values are in place before the activity is built
        // and doThis reads them.
        prefs.edit().putBoolean("isFirstTime", false).putString("mtrans", "http://example.com/x").commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.doThis();
        assertOpensMainActivity(launcher, "http://example.com/x");
    }

    /**
     * Checks that the next started activity is MainActivity with the address in its "url" extra,
     * and that the source activity finished itself.
     */
    private static void assertOpensMainActivity(Activity from, String url) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
        assertTrue(from.isFinishing());
    }
}
