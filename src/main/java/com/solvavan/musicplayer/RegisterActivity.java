/*
 * Validates the sign-up form field by field and, when every check passes and a network is up,
 * posts a user_register request through LoginTask. The screen closes only when the server reports
 * success, so a refused sign-up can be corrected and sent again.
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
 * Signs up with a name, an email and a password, checked as LoginActivity checks them.
 */
public class RegisterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.register);
        final NetworkListHelper uiHelper = new NetworkListHelper(this);
        final EditText nameField = findViewById(R.id.et_name);
        final EditText emailField = findViewById(R.id.et_email);
        final EditText passwordField = findViewById(R.id.et_password);
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and email are taken as typed, untrimmed; only the password is checked for a
                // trailing space below.
                String name = nameField.getText().toString(), email = emailField.getText().toString(),
                        password = passwordField.getText().toString();
                // The checks run in order and stop at the first failure, so only one field shows
                // an error at a time; for example an empty name hides a bad email until the name
                // is filled.
                if (name.isEmpty()) nameField.setError(getString(R.string.cannot_empty));
                else if (email.isEmpty()) emailField.setError(getString(R.string.cannot_empty));
                else if (!LoginActivity.isValidEmail(email)) emailField.setError(getString(R.string.error_invalid_email));
                else if (password.isEmpty()) passwordField.setError(getString(R.string.cannot_empty));
                else if (password.endsWith(" ")) passwordField.setError(getString(R.string.pass_end_space));
                else if (!uiHelper.isNetworkAvailable())
                    Toast.makeText(RegisterActivity.this, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
                else new LoginTask(new TrackInfoListener() {
                        @Override
                        public void onTrackInfo(String status, String success, String message, String id, String userName) {
                            // The toast shows the server's message whenever status is "1", also
                            // for a refused sign-up; other statuses show the generic server error.
                            Toast.makeText(RegisterActivity.this, status.equals("1") ? message : getString(R.string.err_server),
                                    Toast.LENGTH_SHORT).show();
                            // Only full success closes the screen; otherwise the form keeps its
                            // input for another try.
                            if (status.equals("1") && success.equals("1")) finish();
                        }

                        @Override
                        public void onComplete() {
                        }
                    }, uiHelper.getApiRequest("user_register", 0, "", "", "", "", "", name, "", "", "",
                            email, password, "", "", "", "", null)).execute();
            }
        });
    }
}
