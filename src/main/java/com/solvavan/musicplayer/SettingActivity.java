/*
 * Shows the current recent-songs limit and, on submit, validates the typed number, stores it both
 * in AppConfig and through SessionManager, then closes.
 */
package com.solvavan.musicplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavan.utils.AppConfig;
import com.solvavan.utils.SessionManager;

/**
 * Sets how many recently played songs are listed (AppConfig.recentLimit), kept across starts.
 */
public class SettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        final EditText limitField = findViewById(R.id.et_recent_limit);
        limitField.setText(String.valueOf(AppConfig.recentLimit));
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = limitField.getText().toString();
                // One to nine digits keeps parseInt within int range (at most 999999999); "0", an
                // empty field, a sign or a letter are all refused, with the cannot_empty error
                // text. For example "25" passes and "-3" does not.
                if (!text.matches("\\d{1,9}") || Integer.parseInt(text) < 1) {
                    limitField.setError(getString(R.string.cannot_empty));
                    return;
                }
                // The in-memory value changes first, so song lists built after this screen use it
                // at once.
                AppConfig.recentLimit = Integer.parseInt(text);
                new SessionManager(SettingActivity.this).setRecentLimit(AppConfig.recentLimit);
                Toast.makeText(SettingActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
