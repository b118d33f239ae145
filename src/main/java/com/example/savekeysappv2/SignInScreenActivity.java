/*
 * Runs the sign-in screen: on start it reads an encrypted user ID, user name and first-use marker
 * from AppDataStore, and if a user ID is stored it offers a biometric or device-credential prompt.
 * Otherwise the user taps sign-in, which builds a Google One Tap request, launches its pending
 * intent and handles the credential in onActivityResult under REQ_ONE_TAP. Both paths end in
 * saveKeysAPICall, which picks the dashboard or the password screen, writes the first-use marker
 * and finishes this activity. The fields appUserID and appUserName carry the identity from either
 * path into the next screen's extras.
 */
package com.example.savekeysappv2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

import pl.droidsonroids.gif.GifImageView;

public class SignInScreenActivity extends AppCompatActivity {

    // Private and Global Variable

    private static final int REQ_ONE_TAP = 100;
    /**
     * Holds the decrypted stored ID after onCreate, or "" when nothing could be read; a One Tap
     * sign-in replaces it with the account ID.
     */
    private String appUserID;
    private String appUserName;
    /**
     * Read once in onCreate; saveKeysAPICall routes on it and setFirstTimeUseOff checks it, so the
     * marker is written at most once per activity instance.
     */
    private Boolean appFirstTimeUseFlag;
    /**
     * Created at field initialization with this activity as its context; every stored value goes
     * through it under fixed keys.
     */
    private AppDataStore appDataStore = new AppDataStore(this);
    /**
     * Both stay null until initializeGoogleOAuth runs, so startGoogleOAuth and the REQ_ONE_TAP
     * branch depend on onSignIn having called it first.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_screen);
        // Immersive sticky mode with a stable layout
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Retrieve UserID from store
        appUserID = getStoredUserID();
        appUserName = getStoredUserName();
        // These reads must come before OnScreenStart, which decides on the biometric prompt from
        // appUserID.
        appFirstTimeUseFlag = isFirstTimeUse();

        // Apply App Logo Size
        setScreenView();

        // on Screen Start Event
        OnScreenStart();

    }

    protected void setScreenView() {
        ImageView image = findViewById(R.id.sign_digitalvaultimage);
        resizeImagePercentage(image, 0.70);
    }

    /**
     * Sets width and height to fractions of the display width and height separately; a 1080 x 2340
     * display at 0.70 gives 756 x 1638 pixels after the int cast truncates.
     */
    private void resizeImagePercentage(ImageView image, double percentage) {
        int currentWidth = getResources().getDisplayMetrics().widthPixels;
        int currentHeight = getResources().getDisplayMetrics().heightPixels;
        image.getLayoutParams().width = (int) (currentWidth * percentage);
        image.getLayoutParams().height = (int) (currentHeight * percentage);
    }

    // Google OAuth One Tap Services

    private void initializeGoogleOAuth() {
        this.oneTapClient = Identity.getSignInClient(this);
        // Accepts either a saved password or a Google ID token, lists all accounts rather than
        // only ones used before, and always shows the chooser instead of picking an account
        // automatically.
        this.signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(false)
                .build();

    }

    private void startGoogleOAuth() {

        // On success the pending intent is launched with REQ_ONE_TAP so its outcome returns to
        // onActivityResult; a launch error or a failed request shows the debug dialog instead.
        this.oneTapClient.beginSignIn(this.signInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {

                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            startIntentSenderForResult(result.getPendingIntent().getIntentSender(), REQ_ONE_TAP, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            debugMessage("E1: " + e.getLocalizedMessage());
                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        debugMessage("E2: " + e.getLocalizedMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQ_ONE_TAP is handled; any other request code gets nothing beyond the superclass
        // call.
        switch (requestCode) {
            case REQ_ONE_TAP:
                try {
                    // Throws ApiException when the user cancels or no credential is returned. The
                    // handler then shows the sign-in button again without storing anything.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    String username = credential.getId();
                    String displayname = credential.getDisplayName();
                    String password = credential.getPassword();

                    // Check switch condition
                    Switch switchview = findViewById(R.id.biometricSwitch);
                    // Checked stores the encrypted ID and display name so the next launch offers
                    // biometrics; unchecked blanks only the stored ID, which is enough for
                    // OnScreenStart to skip the prompt.
                    if (switchview.isChecked()) {
                        setStoredUserID(username);
                        setStoredUserName(displayname);
                    } else {
                        removeStoredUserID();
                    }

                    // GoTO Next screen
                    this.appUserID = username;
                    this.appUserName = displayname;
                    // The fields are set first because the next screen receives them as extras.
                    saveKeysAPICall(false);
                } catch (ApiException e) {
                    // Restores the views onSignIn changed so the user can try again.
                    findViewById(R.id.signinbutton).setVisibility(View.VISIBLE);
                    findViewById(R.id.waitimage).setVisibility(View.GONE);
                }
                break;
        }
    }

    private void OnScreenStart() {
        // A blank ID, whether never stored, cleared by an unchecked switch or unreadable, skips
        // biometrics and leaves the sign-in button as the only way in.
        if (!"".equals(appUserID)) {
            ShowBiometricBox();
        }
    }

    public void onSignIn(View v) {
        // Order matters: the client and request must exist before startGoogleOAuth uses them. The
        // button stays hidden behind the wait animation until onActivityResult leaves the screen
        // or restores it.
        initializeGoogleOAuth();
        CardView cardview = findViewById(R.id.signinbutton);
        cardview.setVisibility(View.GONE);
        GifImageView gifView = findViewById(R.id.waitimage);
        gifView.setVisibility(View.VISIBLE);
        startGoogleOAuth();
    }

    // Debug Messages

    private void debugMessage(String msg) {
        // Both buttons finish the activity, so any error reported here ends the sign-in screen.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Debug Message")
                .setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    // Biometric Section

    private void ShowBiometricBox() {
        BiometricManager biometricManager = BiometricManager.from(this);
        // No hardware, hardware unavailable and nothing enrolled return at once; any other status
        // falls through to the check below, which shows the prompt only on BIOMETRIC_SUCCESS.
        switch (BiometricManager.from(this).canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return;
        }

        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            Executor executor = ContextCompat.getMainExecutor(this);
            // Callbacks run on the main executor; only success moves on, passing true so
            // saveKeysAPICall treats it as a biometric sign-in, while errors and rejected attempts
            // cause no navigation.
            BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    saveKeysAPICall(true);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }
            });

            // Allowing the device credential lets a PIN, pattern or password stand in for the
            // biometric.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Authenticate with biometric")
                    .setDescription("Use your biometric to login to Save Keys mobile")
                    .setDeviceCredentialAllowed(true)
                    .build();

            biometricPrompt.authenticate(promptInfo);
        }
    }

    // Ecryption and Decryption

    private String encryptString(String plainString) {
        // A new RSAES is made per call with this activity as context; every setStored and
        // getStored method goes through these two.
        return new RSAES(this).encrypt(plainString);
    }

    private String decryptString(String cipherString) {
        return new RSAES(this).decrypt(cipherString);
    }

    private void removeStoredUserID() {
        // Clears only the ID; the encrypted user name under its own key remains.
        this.appDataStore.putStringValue("LXGP", "");
    }

    private void setStoredUserID(String userID) {
        String cypherString = encryptString(userID);
        this.appDataStore.putStringValue("LXGP", cypherString);
    }

    private String getStoredUserID() {
        // Any exception from the read or the decryption leaves the result at "", which
        // OnScreenStart reads as no stored user.
        String Result = "";
        try {
            Result = decryptString(this.appDataStore.getStringValue("LXGP"));
        } catch (Exception e) {
        }
        return Result;
    }

    private void setStoredUserName(String userName) {
        String cypherString = encryptString(userName);
        this.appDataStore.putStringValue("PNQL", cypherString);
    }

    private String getStoredUserName() {
        // Same fallback as getStoredUserID: a failed read or decryption yields "".
        String Result = "";
        try {
            Result = decryptString(this.appDataStore.getStringValue("PNQL"));
        } catch (Exception e) {
        }
        return Result;
    }

    private boolean isFirstTimeUse() {
        // Stays true if the read throws; otherwise false unless the stored value is the literal
        // text "null".
        boolean Result = true;
        try {
            if (!"null".equals(this.appDataStore.getStringValue("XPGK"))) {
                Result = false;
            }
        } catch (Exception e) {
        }
        return Result;
    }

    private void setFirstTimeUseOff() {
        // Writes the marker only when this launch began as first use; later launches then find a
        // stored value and isFirstTimeUse reports false.
        if (appFirstTimeUseFlag) {
            String data = encryptString("thisworldisgoingtolovesavekeys997");
            this.appDataStore.putStringValue("XPGK", data);
        }
    }

    private void saveKeysAPICall(Boolean biometricSignIn) {
        // First use always opens the dashboard. After that, biometric success (true) opens the
        // dashboard and One Tap (false) opens the password screen.
        if (this.appFirstTimeUseFlag == false ? biometricSignIn : true) {
            openDashboardScreen();
        } else {
            openPasswordScreen();
        }
    }

    private void openDashboardScreen() {
        // The marker is written before leaving so the next launch is not first use; finish drops
        // this screen from the back stack.
        setFirstTimeUseOff();
        Intent intent = new Intent(this, DashboardScreenActivity.class);
        intent.putExtra("appUserID", appUserID);
        intent.putExtra("appUserName", appUserName);
        startActivity(intent);
        finish();
    }

    private void openPasswordScreen() {
        // Same sequence as openDashboardScreen, with identical extras, but targets the password
        // screen.
        setFirstTimeUseOff();
        Intent intent = new Intent(this, PasswordScreenActivity.class);
        intent.putExtra("appUserID", appUserID);
        intent.putExtra("appUserName", appUserName);
        startActivity(intent);
        finish();
    }

}
