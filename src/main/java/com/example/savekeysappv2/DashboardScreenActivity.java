/*
 * Puts the signed-in user's name and id, passed as Intent extras, into two text views when the
 * screen is created.
 */
package com.example.savekeysappv2;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by SignInScreenActivity on first use or after a biometric sign-in. Shows who signed in,
 * from the extras appUserID and appUserName.
 */
public class DashboardScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_screen);

        TextView userName = findViewById(R.id.dashboard_username);
        // getStringExtra gives null when the extra is missing, and the view then shows empty text
        // rather than failing.
        userName.setText(getIntent().getStringExtra("appUserName"));
        TextView userID = findViewById(R.id.dashboard_userid);
        userID.setText(getIntent().getStringExtra("appUserID"));
    }

}
