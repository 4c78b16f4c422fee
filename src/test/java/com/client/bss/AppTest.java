/*
 * Drives the app's screens under Robolectric against a real local HTTP server, so each sign-in
 * passes through Retrofit and the JSON server and ends in toasts, preferences and started
 * activities. Each test gets a fresh copy of DATA and its own server, and points the app at that
 * server through bss.base_url before any activity is built. Answers arrive on other threads and
 * are posted to the main looper, so the tests poll with waitFor, which idles that looper until a
 * condition holds. Robolectric records started activities but does not launch them, so next hands
 * over the recorded intent.
 */
package com.client.bss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * pupil has one user, so a good sign-in goes straight to the portal; parent has two users, so
     * it leads to the user list. Ann has no last_name or class.
     */
    private static final String DATA = "{contact_details: [{label: 'Office', mobile_number: '555 0100',"
            + " support_timing_label: 'Hours', support_timing: '9-5'}],"
            + " academic_year_list: [{academic_year_id: 'y1', academic_year_name: '2025'}, {academic_year_id: 'y2', academic_year_name: '2026'}],"
            + " accounts: [{username: 'pupil', password: 'pw', account_type: 'Student', users: [{regi_id: 'R1', first_name: 'Ann', url: 'u1'}]},"
            + " {username: 'parent', password: 'pw>', account_type: 'Parent', users: [{regi_id: 'R2', first_name: 'Bo', last_name: 'Lee', class: '3B', url: 'u2'},"
            + " {regi_id: 'R3', first_name: 'Cy', last_name: 'Lee', class: '7C', url: 'u3'}]}]}";
    /**
     * The portal URL keeps this fixed host even though API calls go to the local server; tests
     * match it only as a prefix because the device token at its end differs on every run.
     */
    private static final String PORTAL = "https://school-app.example/MobileAppLogin/mobileForcefullyLogin/?username=";

    private JsonObject data;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Parsed again for each test, because the server writes device tokens into it and one test
        // adds a user.
        data = JsonParser.parseString(DATA).getAsJsonObject();
        // Port 0 lets the system pick a free port, which the next line reads back.
        server = SchoolServer.start(0, data);
        // Retrofit rejects a base URL that does not end in a slash.
        System.setProperty("bss.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void startShowsContactDetails() {
        View screen = start().getWindow().getDecorView();
        // Waits until the contact details answer has been shown; the time line joins the label and
        // the timing with " : ".
        waitFor(() -> text(screen, R.id.txt_time).length() > 0);
        assertEquals("Office", text(screen, R.id.txt_label));
        assertEquals("555 0100", text(screen, R.id.txt_mobilenumber));
        assertEquals("Hours : 9-5", text(screen, R.id.txt_time));
    }

    @Test
    public void chosenAcademicYearIsSentAtSignIn() {
        MainActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.spinner_academic_year);
        assertEquals(2, spinner.getCount());
        assertEquals("2026", spinner.getItemAtPosition(1));
        // Index 1 is the second year in DATA, y2, named 2026.
        spinner.setSelection(1);
        // Runs whatever the selection posted to the main looper, so the choice is in effect before
        // signing in.
        shadowOf(Looper.getMainLooper()).idle();
        signIn(activity, "pupil", "pw", R.id.radio_student);
        // The chosen id, not its name, reaches both the portal URL and the year_id preference.
        assertTrue(next(activity).getStringExtra("url").contains("&academic_year=y2&"));
        assertEquals("y2", prefs().getString("year_id", null));
    }

    @Test
    public void formChecksMakeNoCall() {
        MainActivity activity = start();
        signIn(activity, "", "pw", R.id.radio_student);
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        // A password of one space is refused like an empty one.
        signIn(activity, "pupil", " ", R.id.radio_student);
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        // A fresh activity is needed because the radio button checked by the earlier calls stays
        // checked; signIn never unchecks it.
        activity = start();
        signIn(activity, "pupil", "pw", 0);
        assertEquals("Please Select Login Type", ShadowToast.getTextOfLatestToast());
        server.stop(0);
        // With the server gone, this activity's year list never fills, so it is built without the
        // wait in start.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, "pupil", "pw", R.id.radio_student);
        assertEquals("Please Select Academic Year", ShadowToast.getTextOfLatestToast());
        // No progress dialog ever appeared, so none of the four attempts reached the network.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInOfOneUserOpensThePortal() {
        MainActivity activity = start();
        signIn(activity, "pupil", "pw", R.id.radio_student);
        String url = portalOpened(activity, "Welcome Ann");
        // A single-user account sends an empty regi_id, and the first year, y1, is used when none
        // was picked; the password is not sent as typed.
        assertTrue(url, url.startsWith(PORTAL + "pupil&password=cHc%3D&account_type=Student&academic_year=y1&regi_id=&device_token="));
        assertEquals("y1", prefs().getString("year_id", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceTokenIsSavedAtStartAndSentAtSignIn() {
        MainActivity activity = start();
        // The messaging class hands back the same token on every call, so this is the token the
        // activity saved at start.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, prefs().getString("firebase_token", null));
        signIn(activity, "pupil", "pw", R.id.radio_student);
        assertTrue(next(activity).getStringExtra("url").endsWith("&device_token=" + token));
        // The server stores the token it was sent on the account, which proves the login call
        // carried it too.
        assertEquals(token, data.getAsJsonArray("accounts").get(0).getAsJsonObject().get("device_token").getAsString());
    }

    @Test
    public void refusedSignInStaysOnTheScreen() {
        MainActivity activity = start();
        // pupil exists but is not a Parent account, so the server refuses with the message checked
        // below.
        signIn(activity, "pupil", "pw", R.id.radio_parent);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password or login type", ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed on a refusal rather than left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void severalUsersAreListed() {
        RecyclerView users = userList().findViewById(R.id.recycler_userlist);
        // The first user's regi_id is saved at sign-in, before any user is picked.
        assertEquals("R2", prefs().getString("user_id", null));
        assertEquals(2, users.getChildCount());
        assertEquals("R3", text(users.getChildAt(1), R.id.txt_regid));
        // First and last name, joined by one space.
        assertEquals("Cy Lee", text(users.getChildAt(1), R.id.txt_fullname));
        assertEquals("7C", text(users.getChildAt(1), R.id.txt_class));
    }

    @Test
    public void pickingAUserOpensItsPortal() {
        MultipleUserActivity activity = userList();
        RecyclerView users = activity.findViewById(R.id.recycler_userlist);
        JsonObject parent = data.getAsJsonArray("accounts").get(1).getAsJsonObject();
        // Added on the server after the list was shown, so the three rows awaited below can only
        // come from the login answer that picking Cy brings back.
        parent.getAsJsonArray("users").add(JsonParser.parseString("{regi_id: 'R4', first_name: 'Di', url: 'u4'}"));
        users.getChildAt(1).performClick();
        String url = portalOpened(activity, "Welcome Cy");
        // Picking a user signs in again with the parent's credentials and that user's regi_id, R3.
        assertTrue(url, url.startsWith(PORTAL + "parent&password=cHc%2B&account_type=Parent&academic_year=y1&regi_id=R3&device_token="));
        waitFor(() -> users.getChildCount() == 3);
    }

    @Test
    public void webviewLoadsTheUrlItIsHanded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", "https://school-app.example/a");
        WebView webview = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get().findViewById(R.id.webview);
        // Robolectric's WebView only records the URL handed to loadUrl.
        assertEquals("https://school-app.example/a", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void unreachableServerTakesTheProgressDialogAway() {
        MainActivity activity = start();
        // The server is stopped after start, so the form checks pass and the failed connection is
        // the only error.
        server.stop(0);
        signIn(activity, "pupil", "pw", R.id.radio_student);
        progressDialogComesAndGoes();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedSignInTakesTheUserListsProgressDialogAway() {
        View user = ((RecyclerView) userList().findViewById(R.id.recycler_userlist)).getChildAt(0);
        // Without this context the server answers 404 to login, an HTTP error rather than a failed
        // connection; the second click covers the failed connection, so both paths must dismiss
        // the dialog.
        server.removeContext("/MobileAppLogin/login");
        user.performClick();
        progressDialogComesAndGoes();
        server.stop(0);
        user.performClick();
        progressDialogComesAndGoes();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner_academic_year);
        // Waiting for the years also makes sure the form's academic-year check will pass.
        waitFor(() -> spinner.getCount() > 0);
        return activity;
    }

    private MultipleUserActivity userList() {
        MainActivity activity = start();
        signIn(activity, "parent", "pw>", R.id.radio_parent);
        // The user list screen is built by hand from the intent that MainActivity recorded.
        return Robolectric.buildActivity(MultipleUserActivity.class, next(activity)).setup().get();
    }

    private static void signIn(MainActivity activity, String username, String password, int loginType) {
        ((EditText) activity.findViewById(R.id.edtxt_first_name)).setText(username);
        ((EditText) activity.findViewById(R.id.edtxt_password)).setText(password);
        // Passing 0 leaves the radio group untouched, to test a missing login type.
        if (loginType != 0) {
            ((RadioGroup) activity.findViewById(R.id.radio_group)).check(loginType);
        }
        activity.findViewById(R.id.txt_login).performClick();
    }

    private static Intent next(Activity activity) {
        // peek waits without consuming the intent; get then removes it, so a later call sees only
        // newer starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Checks that a good sign-in toasted the server's message, saved the API token and URL and opened the portal. */
    private static String portalOpened(Activity activity, String message) {
        Intent intent = next(activity);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        String url = intent.getStringExtra("url");
        assertEquals(url, prefs().getString("weburl", null));
        // 36 is the length of the UUID string the server issues as the token: 32 hex digits plus
        // four hyphens.
        assertEquals(36, prefs().getString("api_token", "").length());
        return url;
    }

    private static void progressDialogComesAndGoes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // Uses the same file name and mode as PreferenceServices, so values written through it are
        // read here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("bss", Context.MODE_PRIVATE);
    }

    /**
     * Polls every 10 ms for up to 10 seconds, then fails with "timed out"; idling the main looper
     * each round runs the Retrofit callbacks posted there, without which the condition could never
     * become true.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
