/*
 * Tests the edit-address round trip: MainActivity's changeURLButton starts URL_Activity with the
 * current address as "url2". Go there stores the edited address under "mtrans" and reopens
 * MainActivity with it. A second test starts URL_Activity with no extras and checks that Go then
 * does nothing.
 */
package com.telnezo.mtransbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URL_ActivityTest {
    /**
     * Read from the same "AppPrefs" file the activities write to. Robolectric resets it between
     * tests.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

    /** Job 9: changeButton hands the address to URL_Activity, whose Go stores the edited one. */
    @Test
    public void changeButtonEditsTheAddress() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", "http://example.com/a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Clicking hands the current address over in the "url2" extra, which the next assert
        // reads.
        main.changeURLButton.performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(URL_Activity.class.getName(), change.getComponent().getClassName());
        assertEquals("http://example.com/a", change.getStringExtra("url2"));

        // Building URL_Activity from the captured intent shows that the "url2" value prefills the
        // input.
        URL_Activity edit = Robolectric.buildActivity(URL_Activity.class, change).setup().get();
        EditText input = edit.findViewById(R.id.urlInput);
        assertEquals("http://example.com/a", input.getText().toString());
        input.setText("http://example.com/b");
        edit.findViewById(R.id.go).performClick();
        Intent reopened = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("http://example.com/b", reopened.getStringExtra("url"));
        assertEquals("http://example.com/b", prefs.getString("mtrans", null));
    }

    @Test
    public void goDoesNothingWithoutUrl2() {
        // Started with no intent extras at all, so "url2" is absent.
        URL_Activity edit = Robolectric.buildActivity(URL_Activity.class).setup().get();
        edit.findViewById(R.id.go).performClick();
        assertNull(shadowOf(edit).getNextStartedActivity());
        // Neither the "mtrans" key nor a started activity nor finishing, so Go left everything as
        // it was.
        assertFalse(prefs.contains("mtrans"));
        assertFalse(edit.isFinishing());
    }
}
