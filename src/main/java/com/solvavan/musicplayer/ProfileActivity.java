/*
 * Shows the signed-in user's email at once from AppConfig.currentUser, then asks the server for
 * the user's name with a user_profile request and fills the name view when the answer succeeds.
 */
package com.solvavan.musicplayer;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavan.asynctask.LoginTask;
import com.solvavan.callback.TrackInfoListener;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.NetworkListHelper;

/**
 * The signed-in user's name, as the server has it, and email.
 */
public class ProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile);
        final TextView nameView = findViewById(R.id.tv_profile_name);
        TextView emailView = findViewById(R.id.tv_profile_email);
        // The signed-in user's email is its ArtistInfo's third slot (see AppConfig.currentUser)
        emailView.setText(AppConfig.currentUser.getSongCount());
        // No user id is passed, so getApiRequest adds the signed-in user's id; until the answer
        // arrives the name view keeps its layout text.
        new LoginTask(new TrackInfoListener() {
            @Override
            public void onTrackInfo(String status, String success, String message, String id, String userName) {
                // Status "1" with success "1" fills the name; status "1" alone shows the server's
                // message, and any other status shows the generic server error.
                if (status.equals("1") && success.equals("1")) nameView.setText(userName);
                else Toast.makeText(ProfileActivity.this, status.equals("1") ? message : getString(R.string.err_server),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        }, new NetworkListHelper(this).getApiRequest("user_profile", 0, "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", null)).execute();
    }
}
