/*
 * Checks a title and a text, then posts them as a user_suggest request through LoginTask when a
 * network is up; the screen closes only on a successful answer.
 */
package com.solvavan.musicplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavan.asynctask.LoginTask;
import com.solvavan.callback.TrackInfoListener;
import com.solvavan.utils.NetworkListHelper;

/**
 * Sends a suggestion, a title and a text, for the signed-in user.
 */
public class SuggestionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.suggestion);
        // One helper serves both the network check and the request body; getApiRequest adds the
        // signed-in user's id since none is passed.
        final NetworkListHelper uiHelper = new NetworkListHelper(this);
        final EditText titleField = findViewById(R.id.et_title);
        final EditText textField = findViewById(R.id.et_text);
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input of only spaces counts as empty.
                String title = titleField.getText().toString().trim(), text = textField.getText().toString().trim();
                // The checks stop at the first failure: title, then text, then the network.
                if (title.isEmpty()) titleField.setError(getString(R.string.cannot_empty));
                else if (text.isEmpty()) textField.setError(getString(R.string.cannot_empty));
                else if (!uiHelper.isNetworkAvailable())
                    Toast.makeText(SuggestionActivity.this, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
                else new LoginTask(new TrackInfoListener() {
                        @Override
                        public void onTrackInfo(String status, String success, String message, String id, String userName) {
                            // Status "1" shows the server's message, also when it declines the
                            // suggestion; other statuses show the generic server error.
                            Toast.makeText(SuggestionActivity.this, status.equals("1") ? message : getString(R.string.err_server),
                                    Toast.LENGTH_SHORT).show();
                            // On any failure the screen stays with its input for another try.
                            if (status.equals("1") && success.equals("1")) finish();
                        }

                        @Override
                        public void onComplete() {
                        }
                    }, uiHelper.getApiRequest("user_suggest", 0, "", "", "", "", "", "", title, text, "",
                            "", "", "", "", "", "", null)).execute();
            }
        });
    }
}
