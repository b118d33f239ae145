/*
 * Drives SignInScreenActivity under Robolectric: launch the screen, set the biometric switch, tap
 * the sign-in card, then hand onActivityResult a One Tap result built here, and check which screen
 * starts and what lands in storage. Robolectric gives each test a fresh application, so storage
 * starts empty and tests needing a stored user run one successful sign-in first. Biometric cases
 * relaunch the screen and answer its prompt through Robolectric's shadows.
 */
package com.example.savekeysappv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;

/**
 * Sign-in by One Tap and biometrics, and the stored user, through the sign-in screen. The test
 * plays Play services' part.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInScreenActivityTest {

    private static final String ID = "ada@example.com";
    private static final String NAME = "Ada Lovelace";
    /**
     * The application context the screen also uses, so AppDataStore here reads what the activity
     * writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static SignInScreenActivity launch() {
        return Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
    }

    /** The Intent that Play services returns to onActivityResult. */
    private static Intent oneTapResult(Status status) throws Exception {
        // SignInCredential is built by reflection from its declared constructor; setAccessible
        // lets the call through even if that constructor is not public.
        Constructor<SignInCredential> constructor = SignInCredential.class.getDeclaredConstructor(String.class,
                String.class, String.class, String.class, Uri.class, String.class, String.class, String.class,
                PublicKeyCredential.class);
        constructor.setAccessible(true);
        SignInCredential credential = constructor.newInstance(ID, NAME, null, null, null, null, "token", null, null);
        Intent data = new Intent();
        // Status and credential go into the extras under these names; only the status differs
        // between the success and cancel cases below.
        SafeParcelableSerializer.serializeToIntentExtra(status, data, "status");
        SafeParcelableSerializer.serializeToIntentExtra(credential, data, "sign_in_credential");
        return data;
    }

    /** Taps the sign-in card with the biometric switch set, then hands in One Tap's result. */
    private static SignInScreenActivity signIn(boolean biometric, Status status) throws Exception {
        SignInScreenActivity activity = launch();
        ((Switch) activity.findViewById(R.id.biometricSwitch)).setChecked(biometric);
        activity.findViewById(R.id.signinbutton).performClick();
        // Request code 100 with RESULT_OK in every case; a cancel is carried only in the status.
        activity.onActivityResult(100, Activity.RESULT_OK, oneTapResult(status));
        return activity;
    }

    private static void assertOpened(Class<?> screen, Activity from) {
        // getNextStartedActivity removes the Intent it returns, so each start can be checked once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(ID, next.getStringExtra("appUserID"));
        assertEquals(NAME, next.getStringExtra("appUserName"));
        assertTrue(from.isFinishing());
    }

    private String stored(String key) {
        return new AppDataStore(context).getStringValue(key);
    }

    @Test
    public void showsSignInViews() {
        SignInScreenActivity activity = launch();
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams vault = activity.findViewById(R.id.sign_digitalvaultimage).getLayoutParams();
        // Same double product and int cast the screen is expected to use, so a 100-pixel width
        // gives 70.
        assertEquals((int) (screen.widthPixels * 0.70), vault.width);
        assertEquals((int) (screen.heightPixels * 0.70), vault.height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.copyright).getVisibility());
        assertFalse(((Switch) activity.findViewById(R.id.biometricSwitch)).isChecked());
        CardView card = activity.findViewById(R.id.signinbutton);
        assertFalse(((TextView) card.getChildAt(0)).getText().toString().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.waitimage).getVisibility());
        // No user is stored yet, so no biometric prompt may appear.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void tapStartsOneTapAndItsFailureShowsDialogThatClosesScreen() throws Exception {
        SignInScreenActivity activity = launch();
        activity.findViewById(R.id.signinbutton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.signinbutton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waitimage).getVisibility());

        // Play services is absent: beginSignIn fails on its own thread and reports to the main one.
        Dialog dialog = null;
        // Polls up to 200 times 25 ms, about five seconds, idling the main looper each round so
        // the posted failure shows its dialog; if none comes, dialog stays null and the next line
        // throws.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // Only the "E2: " prefix is checked.
        assertTrue(message.getText().toString().startsWith("E2: "));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstOneTapOpensDashboardAndStoresUserEncrypted() throws Exception {
        assertEquals("null", stored("XPGK"));
        assertOpened(DashboardScreenActivity.class, signIn(true, Status.RESULT_SUCCESS));

        // Dumps every key and value of the file as text, so any plain ID or NAME fails the test;
        // the user must be stored encrypted.
        String preferences = context.getSharedPreferences("AppDataStore", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(preferences.contains(ID));
        assertFalse(preferences.contains(NAME));
        assertNotEquals("null", stored("XPGK"));
        // With the switch on LXGP is non-empty; the next test shows that the switch off sets it to
        // the empty string.
        assertNotEquals("", stored("LXGP"));
    }

    @Test
    public void laterOneTapOpensPasswordScreenAndSwitchOffClearsStoredID() throws Exception {
        signIn(true, Status.RESULT_SUCCESS);
        // The first sign-in stored the user, so this one, with the switch off, counts as a later
        // use and opens the password screen.
        assertOpened(PasswordScreenActivity.class, signIn(false, Status.RESULT_SUCCESS));
        assertEquals("", stored("LXGP"));
    }

    @Test
    public void cancelledOneTapStoresNothingAndShowsSignInAgain() throws Exception {
        // RESULT_OK with a cancel status must still count as a failed sign-in that stays open,
        // starts nothing and writes neither key.
        SignInScreenActivity activity = signIn(true, Status.RESULT_CANCELED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signinbutton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.waitimage).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("null", stored("LXGP"));
        assertEquals("null", stored("XPGK"));
    }

    @Test
    public void storedUserIsOfferedBiometricPromptAndSuccessOpensDashboard() throws Exception {
        signIn(true, Status.RESULT_SUCCESS);
        SignInScreenActivity activity = launch();
        // A stored user makes the relaunched screen raise the biometric prompt during setup, with
        // no tap.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Idling runs the success callback on the main thread before the started screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The dashboard gets the plain ID and NAME although preferences hold them only in
        // encrypted form.
        assertOpened(DashboardScreenActivity.class, activity);
    }

    @Test
    public void noBiometricPromptWhenDeviceCannotAuthenticate() throws Exception {
        signIn(true, Status.RESULT_SUCCESS);
        // Robolectric's shadow of the system BiometricManager is set to report that it cannot
        // authenticate.
        ShadowBiometricManager biometricManager = Shadow.extract(context.getSystemService(BiometricManager.class));
        biometricManager.setCanAuthenticate(false);
        SignInScreenActivity activity = launch();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(activity.isFinishing());
    }

}
