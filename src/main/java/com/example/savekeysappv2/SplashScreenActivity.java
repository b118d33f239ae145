/*
 * Shows a splash layout in full-screen immersive mode with the logo sized to half the display,
 * then after 2000 ms starts the sign-in screen and finishes itself so Back does not return here.
 * The delayed start is posted on a handler owned by the activity, and onDestroy removes it so
 * leaving early starts nothing.
 */
package com.example.savekeysappv2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Created during construction on the main thread, so the posted runnable runs on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Hide Status bar
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Apply App Logo Size
        setScreenView();

        // Handler work as delayed execution
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, SignInScreenActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early, e.g. by Back, cancels the pending start of sign-in.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void setScreenView() {
        ImageView image = findViewById(R.id.main_logoimage);
        // At 0.50 a 1080 x 2340 display gives a 540 x 1170 pixel logo; width and height follow the
        // display separately, not the image's aspect ratio.
        resizeImagePercentage(image, 0.50);
    }

    private void resizeImagePercentage(ImageView image, double percentage) {
        int currentWidth = getResources().getDisplayMetrics().widthPixels;
        int currentHeight = getResources().getDisplayMetrics().heightPixels;
        image.getLayoutParams().width = (int) (currentWidth * percentage);
        image.getLayoutParams().height = (int) (currentHeight * percentage);
    }

}
