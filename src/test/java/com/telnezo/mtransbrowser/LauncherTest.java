package com.telnezo.mtransbrowser;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Job 1: the launcher entry starts Launcher and the real WorkManager runs the licence check. */
    @Test
    public void launcherEntryRunsTheLicenceCheckAndShowsExpired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates manifest providers only on request; Android does it at start.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> entry =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Launcher launcher = (Launcher) Robolectric.buildActivity(entry, launch).setup().get();

        // Today is after 05-03-2025.
        long deadline = System.currentTimeMillis() + 20_000;
        while (launcher.expired.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, launcher.expired.getVisibility());
        System.out.println("Launcher shows: " + launcher.expired.getText());
    }
}
