/*
 * Collects an email and password, checks them locally, then sends a "user_login" request through
 * LoginTask and acts on the status and auth codes in its reply. The login button calls
 * attemptLogin, which calls performLogin only when every field check passes. performLogin builds
 * the request from the current field text and handles the reply in a TrackInfoListener. On success
 * the user is stored in AppConfig and the session is marked logged in. Credentials are then either
 * saved or remember-me is cleared, and the screen opens MainActivity or just closes, depending on
 * the "from" extra read in onCreate.
 */
package com.solvavan.musicplayer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.library.SmoothCheckBox;

import com.solvavan.asynctask.LoginTask;
import com.solvavan.callback.TrackInfoListener;
import com.solvavan.model.ArtistInfo;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.SessionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    NetworkListHelper uiHelper;
    ProgressDialog progressDialog;
    EditText passwordField;
    Button loginButton;
    EditText emailField;
    Button skipButton;
    TextView signupText;
    TextView forgotPasswordText;
    /**
     * Holds the "from" intent extra. onCreate overwrites the empty default and sets it to null
     * when the extra is absent, which is why the comparison below is written as
     * "app".equals(source).
     */
    private String source = "";
    SessionManager sessionManager;
    SmoothCheckBox rememberMeCheckBox;
    LinearLayout checkboxLayout;

    /**
     * Accepts any text that contains "@" and no space, with no further format checks: "a@b" and
     * "@" pass, while "a b@c" and "ab" fail.
     */
    static boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    private boolean isNotEmpty(String textValue) {
        return textValue.length() > 0;
    }

    /**
     * Clears old errors, then checks the password, a trailing space and the email, in that order.
     * Each failure sets its field's error and moves focusView, so when both fields fail, the email
     * field (checked last) gets focus. performLogin runs only when no check has set cancel.
     */
    private void attemptLogin() {

        emailField.setError(null);
        passwordField.setError(null);

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;
        if (!TextUtils.isEmpty(password) && isNotEmpty(password)) {
        } else {
            passwordField.setError(getString(R.string.error_password_sort));
            focusView = passwordField;
            cancel = true;
        }

        // Runs after the empty check and can replace that field's error text. A password ending in
        // a space is rejected even when it is otherwise non-empty.
        if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }


        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            performLogin();
        }

    }



    /**
     * When offline it only shows a toast. Otherwise the email and password are read from the
     * fields at the moment the request is built, and the listener handles the reply.
     */
    private void performLogin() {
        if (uiHelper.isNetworkAvailable()) {
            LoginTask loginTask = new LoginTask(new TrackInfoListener() {
                @Override
                public void onComplete() {
                    // The progress dialog is shown when the task calls onComplete and dismissed at
                    // the start of onTrackInfo. It was made non-cancelable in onCreate, so the
                    // user waits for the reply.
                    progressDialog.show();
                }

                @Override
                public void onTrackInfo(String status, String auth, String message,String userId,String userName) {
                    progressDialog.dismiss();
                    // A status of "1" with an auth of "1" is treated as an accepted login. Status
                    // "1" with any other auth shows the server's message, and any other status
                    // shows a generic server error.
                    if (status.equals("1")) {
                       if (auth.equals("1")) {
                            // The email comes from the field and the id and name come from the
                            // reply; the last argument is left empty.
                            AppConfig.currentUser = new ArtistInfo(userId, userName,
                                    emailField.getText().toString(),"");
                            // With remember-me checked, the user and password are saved so
                            // onCreate can prefill them next time. Otherwise only the remember-me
                            // flag is cleared.
                            if (rememberMeCheckBox.isChecked()) {
                                sessionManager.saveCredentials(AppConfig.currentUser, rememberMeCheckBox.isChecked(), passwordField.getText().toString());
                            } else {
                                sessionManager.setRememberMe(false);
                            }


                            sessionManager.setLoggedIn(true);
                            AppConfig.isLoggedIn = true;
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            // A "from" of "app" means MainActivity opened this screen, so finish
                            // alone returns there. Any other value, including null, starts
                            // MainActivity with CLEAR_TOP and SINGLE_TOP so an existing instance
                            // is brought forward instead of stacking a new one.
                            if (!"app".equals(source)) {
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                            }
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, uiHelper.getApiRequest("user_login", 0, "", "", "", "",
                    "", "", "", "",
                    "",  emailField.getText().toString() , passwordField.getText().toString(),
                    "", "",
                    "", "",
                    null));
            loginTask.execute();
        }
        else {
            Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The skip button uses this to enter MainActivity without logging in. CLEAR_TOP drops screens
     * above an existing MainActivity, and finish removes this screen from the back stack.
     */
    private void openMainActivity() {
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        source = getIntent().getStringExtra("from");
        sessionManager = new SessionManager(LoginActivity.this);
        uiHelper = new NetworkListHelper(this);
        uiHelper.applyStatusBar(getWindow());
        uiHelper.applyNavigationBar(getWindow());

        // Created once here and shared with the login callbacks. It is not cancelable, so the back
        // key cannot hide it while a request is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        checkboxLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        rememberMeCheckBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);
        emailField = (EditText) findViewById(R.id.et_login_email);
        passwordField = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.button_login);
        skipButton = (Button) findViewById(R.id.button_skip);
        signupText = (TextView) findViewById(R.id.tv_login_signup);
        forgotPasswordText = (TextView) findViewById(R.id.tv_forgotpass);

        loginButton.setBackground(uiHelper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));
        skipButton.setBackground(uiHelper.createButtonBackground(Color.WHITE));
        skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        forgotPasswordText.setTypeface(forgotPasswordText.getTypeface(), Typeface.BOLD);
        signupText.setTypeface(signupText.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);


       // Prefills both fields from the saved credentials and checks remember-me, so a later login
       // keeps them saved.
       if (sessionManager.hasSavedCredentials()) {
            emailField.setText(sessionManager.getSavedEmail());
            passwordField.setText(sessionManager.getSavedPassword());
            rememberMeCheckBox.setChecked(true);
        }

        // Toggles the checkbox from the surrounding layout's click, making the whole row a tap
        // target.
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMeCheckBox.setChecked(!rememberMeCheckBox.isChecked());
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });

        // Opens registration without finishing this screen, so back returns here.
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(i);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

    }

}
