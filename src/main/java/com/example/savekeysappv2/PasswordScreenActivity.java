/*
 * Fills this screen's own two text views with the user name and id from the launching Intent, as
 * the dashboard does.
 */
package com.example.savekeysappv2;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by SignInScreenActivity after a One Tap sign-in once the first use is over. Shows who
 * signed in, from the extras appUserID and appUserName.
 */
public class PasswordScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_screen);

        TextView userName = findViewById(R.id.password_username);
        // Same extras as DashboardScreenActivity but written to the password_ layout ids, so the
        // two screens differ only in layout and in when they are opened.
        userName.setText(getIntent().getStringExtra("appUserName"));
        TextView userID = findViewById(R.id.password_userid);
        userID.setText(getIntent().getStringExtra("appUserID"));
    }

}
