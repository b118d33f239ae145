/*
 * Checks that the launcher resolves to SplashScreenActivity, that its logo takes half the screen
 * each way, and that exactly 2000 ms of looper time after creation it starts SignInScreenActivity
 * and finishes, after which the sign-in screen opens with its card shown.
 */
package com.example.savekeysappv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The app's start, as Android's launcher does it. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launcherOpensSplashThenSignInAfter2000ms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolving the MAIN/LAUNCHER intent within this package yields the activity the manifest
        // marks as the entry point.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashScreenActivity.class.getName(), launcher.activityInfo.name);

        long created = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        View logo = splash.findViewById(R.id.main_logoimage);
        // Integer halves, so an odd size such as 471 pixels gives 235.
        assertEquals(screen.widthPixels / 2, logo.getLayoutParams().width);
        assertEquals(screen.heightPixels / 2, logo.getLayoutParams().height);

        // Robolectric's looper clock moves only when idled, so this advances it to 1999 ms after
        // the recorded start and nothing may start yet; one more millisecond must start sign-in.
        // For a start at 100 ms: idle to 2099 with no Intent, then the start at 2100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1999 - SystemClock.uptimeMillis()));
        // peekNextStartedActivity leaves the queue untouched, so the later getNextStartedActivity
        // still sees the Intent.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.signinbutton).getVisibility());
        System.out.println("Started " + launcher.activityInfo.name + ", then " + next.getComponent().getClassName());
    }

}
