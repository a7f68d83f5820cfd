/*
 * Exercises the sign-in, remember-me, sign-out, registration, profile and suggestion screens
 * against the server from startBackend under Robolectric. The tests fill fields and click buttons
 * directly. They poll with waitFor until a toast, a finished activity or a drawer state shows the
 * request has answered. Results are read from field errors, toasts, AppConfig's current user and
 * SessionManager.
 */
package com.solvavan.musicplayer;

import static com.solvavan.TestSupport.startBackend;
import static com.solvavan.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.model.ArtistInfo;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The server accepts this account with password secret1; its id is u1 and its name Test User.
     */
    private static final String U1 = "test@example.com";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().visible().get();
    }

    private static LoginActivity login() {
        return open(LoginActivity.class, null);
    }

    private static TextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void submit(LoginActivity a, String email, String pass) {
        field(a, R.id.et_login_email).setText(email);
        field(a, R.id.et_login_password).setText(pass);
        click(a, R.id.button_login);
    }

    private static LoginActivity signIn(Intent i) throws Exception {
        LoginActivity a = open(LoginActivity.class, i);
        submit(a, U1, "secret1");
        waitFor(a::isFinishing);
        return a;
    }

    /**
     * Joins both fields' errors; a field without an error prints as null, so an email error alone
     * reads "message|null".
     */
    private static String errs(LoginActivity a) {
        return field(a, R.id.et_login_email).getError() + "|" + field(a, R.id.et_login_password).getError();
    }

    private static String form(LoginActivity a) {
        return field(a, R.id.et_login_email).getText() + "|" + field(a, R.id.et_login_password).getText()
                + "|" + ((CheckBox) a.findViewById(R.id.cb_rememberme)).isChecked();
    }

    /**
     * Reads back getName, getAlbumCount and getSongCount, which hold the id, name and email after
     * sign-in.
     */
    private static String user() {
        ArtistInfo u = AppConfig.currentUser;
        return u.getName() + "|" + u.getAlbumCount() + "|" + u.getSongCount();
    }

    private static MenuItem item(MainActivity m, int id) {
        return ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * A Login title with the profile item hidden means signed out; Logout with it visible means
     * signed in.
     */
    private static String drawer(MainActivity m) {
        return item(m, R.id.nav_login).getTitle() + "|" + item(m, R.id.nav_profile).isVisible();
    }

    private static void tapLogin(MainActivity m) {
        m.onNavigationItemSelected(item(m, R.id.nav_login));
    }

    @Test
    public void fieldChecksBlockLogin() {
        LoginActivity a = login();
        String bad = a.getString(R.string.error_invalid_email) + "|null";
        // Each submit breaks one rule: an empty email, no at sign, a space inside the email, an
        // empty password, or a trailing space in the password.
        submit(a, "", "secret1");
        assertEquals(a.getString(R.string.cannot_empty) + "|null", errs(a));
        submit(a, "test.example.com", "secret1");
        assertEquals(bad, errs(a));
        submit(a, "te st@example.com", "secret1");
        assertEquals(bad, errs(a));
        submit(a, U1, "");
        assertEquals("null|" + a.getString(R.string.error_password_sort), errs(a));
        submit(a, U1, "secret1 ");
        assertEquals("null|" + a.getString(R.string.pass_end_space), errs(a));
        // With valid fields and no network, login ends with a toast and no dialog is ever shown.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        submit(a, U1, "secret1");
        assertEquals(a.getString(R.string.err_internet_not_conn), toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginDownWrongThenRight() throws Exception {
        // A stopped server's port has nothing listening, so the first attempt gets the server
        // error toast.
        BackendServer dead = BackendServer.start(0);
        AppConfig.serverUrl = dead.url();
        dead.stop();
        LoginActivity a = login();
        submit(a, U1, "secret1");
        waitFor(() -> toast().equals(a.getString(R.string.err_server)));
        AppConfig.serverUrl = server.url();
        submit(a, U1, "secret2");
        waitFor(() -> toast().equals("Wrong email or password"));
        // A wrong password keeps the user signed out and the login screen open.
        assertFalse(AppConfig.isLoggedIn);
        assertFalse(a.isFinishing());
        submit(a, U1, "secret1");
        waitFor(a::isFinishing);
        assertTrue(AppConfig.isLoggedIn);
        assertEquals("u1|Test User|" + U1, user());
        assertEquals("Welcome Test User", toast());
        // The dialog shown during the request is dismissed after success, and MainActivity is
        // started next.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rememberMePrefillsNextLogin() throws Exception {
        LoginActivity a = login();
        // Clicking the row around the checkbox ticks it, so the credentials are saved with
        // remember on.
        click(a, R.id.ll_checkbox);
        submit(a, U1, "secret1");
        waitFor(a::isFinishing);
        LoginActivity b = login();
        assertEquals(U1 + "|secret1|true", form(b));
        // Unticking and submitting the prefilled form clears remember-me, so the third login
        // screen opens empty.
        click(b, R.id.cb_rememberme);
        click(b, R.id.button_login);
        waitFor(b::isFinishing);
        assertEquals("||false", form(login()));
    }

    @Test
    public void drawerRestoresSignsOutAndIn() throws Exception {
        // Signing in stores the session, and clearing AppConfig afterwards makes the next
        // MainActivity restore the user from preferences alone.
        shadowOf(signIn(null)).clearNextStartedActivities();
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = null;
        var c = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity m = c.get();
        waitFor(() -> drawer(m).equals("Logout|true"));
        assertEquals("u1|Test User|" + U1, user());
        // While signed in, the login item signs out at once, clearing both AppConfig and the
        // stored flag.
        tapLogin(m);
        assertEquals("Login|false", drawer(m));
        assertFalse(AppConfig.isLoggedIn);
        assertFalse(new SessionManager(m).isLoggedIn());
        // While signed out, it opens LoginActivity with from set to app. A sign-in started there
        // finishes without starting MainActivity again.
        tapLogin(m);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals("app", i.getStringExtra("from"));
        assertNull(shadowOf(signIn(i)).getNextStartedActivity());
        // A pause and resume brings the drawer up to date with the new sign-in.
        c.pause().resume();
        assertEquals("Logout|true", drawer(m));
    }

    @Test
    public void registerTakenThenNewEmail() throws Exception {
        RegisterActivity r = open(RegisterActivity.class, null);
        field(r, R.id.et_name).setText("New Person");
        field(r, R.id.et_email).setText(U1);
        field(r, R.id.et_password).setText("pw1");
        click(r, R.id.button_submit);
        // The first email is already taken, so the form stays open; changing only the email then
        // succeeds.
        waitFor(() -> toast().equals("Email already registered"));
        assertFalse(r.isFinishing());
        field(r, R.id.et_email).setText("new@example.com");
        click(r, R.id.button_submit);
        waitFor(r::isFinishing);
        assertEquals("Registration successful", toast());
    }

    @Test
    public void profileShowsServerName() throws Exception {
        signIn(null);
        ProfileActivity p = open(ProfileActivity.class, null);
        // The name arrives from the server after the screen opens, so the test waits for it.
        waitFor(() -> field(p, R.id.tv_profile_name).getText().toString().equals("Test User"));
        assertEquals(U1, field(p, R.id.tv_profile_email).getText().toString());
    }

    @Test
    public void suggestionStoredForUser() throws Exception {
        signIn(null);
        SuggestionActivity s = open(SuggestionActivity.class, null);
        // A title of one space counts as empty.
        field(s, R.id.et_title).setText(" ");
        field(s, R.id.et_text).setText("More live sets");
        click(s, R.id.button_submit);
        assertEquals(s.getString(R.string.cannot_empty), "" + field(s, R.id.et_title).getError());
        field(s, R.id.et_title).setText("Idea");
        click(s, R.id.button_submit);
        waitFor(s::isFinishing);
        assertEquals("Thank you for your suggestion", toast());
        // The server keeps each suggestion as the user id, the title and the text.
        assertEquals("[u1|Idea|More live sets]",
                server.suggestions().stream().map(x -> String.join("|", x)).toList().toString());
    }
}
