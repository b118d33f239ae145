/*
 * Starts each result screen with the same two extras and checks that both text views show them.
 */
package com.example.savekeysappv2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens that sign-in opens show who signed in. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /**
     * Generic so either activity can be launched; setup runs the lifecycle through onResume, so
     * onCreate has filled the views before the caller reads them.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("appUserID", "ada@example.com")
                .putExtra("appUserName", "Ada Lovelace");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the text as a String so it compares equal to the extra; a missing id makes this
     * throw NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsSignedInUser() {
        DashboardScreenActivity dashboard = start(DashboardScreenActivity.class);
        // The name must reach the username view and the id the userid view; swapping them in
        // onCreate fails both lines.
        assertEquals("Ada Lovelace", text(dashboard, R.id.dashboard_username));
        assertEquals("ada@example.com", text(dashboard, R.id.dashboard_userid));
    }

    @Test
    public void passwordScreenShowsSignedInUser() {
        PasswordScreenActivity password = start(PasswordScreenActivity.class);
        assertEquals("Ada Lovelace", text(password, R.id.password_username));
        assertEquals("ada@example.com", text(password, R.id.password_userid));
    }

}
