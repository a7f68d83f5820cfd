/*
 * Sends a password-reset request for a typed email through LoginTask and reports the server's
 * reply in a toast, closing the screen only when the reset succeeded.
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
 * Asks the server to reset the password of an email; shows its answer.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.forgot_password);
        // One helper serves both the network check and building the request.
        final NetworkListHelper uiHelper = new NetworkListHelper(this);
        final EditText emailField = findViewById(R.id.et_email);
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                // Checks run in order (empty, malformed, no network), and the first failure stops
                // the request; the first two mark the field instead of showing a toast.
                if (email.isEmpty()) emailField.setError(getString(R.string.cannot_empty));
                else if (!LoginActivity.isValidEmail(email)) emailField.setError(getString(R.string.error_invalid_email));
                else if (!uiHelper.isNetworkAvailable())
                    Toast.makeText(ForgotPasswordActivity.this, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
                else new LoginTask(new TrackInfoListener() {
                        @Override
                        public void onTrackInfo(String status, String success, String message, String id, String userName) {
                            // The server's own message is shown only when status is "1"; any other
                            // status gets the generic server error.
                            Toast.makeText(ForgotPasswordActivity.this, status.equals("1") ? message : getString(R.string.err_server),
                                    Toast.LENGTH_SHORT).show();
                            // The screen stays open unless both status and success are "1", so the
                            // user can correct the email and try again.
                            if (status.equals("1") && success.equals("1")) finish();
                        }

                        @Override
                        public void onComplete() {
                        }
                    }, uiHelper.getApiRequest("forgot_pass", 0, "", "", "", "", "", "", "", "", "",
                            email, "", "", "", "", "", null)).execute();
            }
        });
    }
}
