/*
 * Exercises the registration screen against a local HTTP server that setUp starts on the port of
 * the configured user-details address. The server's handler records each posted json_details value
 * and answers with a status code that each test can set. Tests fill and submit the form with
 * submit, then poll with waitFor until the background call's result reaches the main looper. They
 * then check the stored user row, the saved preferences, the next started activity or the field
 * errors. tearDown stops the server and resets the database, so no test sees another test's rows
 * or port.
 */
package net.tordador.brokxgold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.tordador.brokxgold.Constants.ApplicationConstants;
import net.tordador.brokxgold.Helpers.DBHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    // app/pom.xml points the service address at a loopback port; each test serves (or, for job
    // 3, doesn't serve) that port.
    private final List<String> posted = new CopyOnWriteArrayList<>();
    /**
     * volatile because the server thread reads it in the handler while the test thread sets it;
     * the default "Y" is the answer that logs the user in.
     */
    private volatile String statusCode = "Y";
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        URI uri = URI.create(ApplicationConstants.CHECK_USER_DETAILS_API);
        // Precondition for serving the address locally: the configured host must be the IPv4
        // loopback.
        assertEquals("127.0.0.1", uri.getHost());
        // A backlog of 0 lets the JDK server choose its default queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Keeps everything after "json_details=" (13 characters) up to the end of the body and
            // URL-decodes it, so posted holds the JSON text itself.
            posted.add(URLDecoder.decode(body.substring(body.indexOf("json_details=") + 13), StandardCharsets.UTF_8));
            byte[] answer = ("{\"status\":{\"status_code\":\"" + statusCode + "\"}}").getBytes(StandardCharsets.UTF_8);
            // Asks the client to close the connection after the reply, so no connection stays open
            // between calls.
            exchange.getResponseHeaders().set("Connection", "close");
            // The declared length must match the byte count of the reply written below.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // null when a test has already stopped the server itself.
        if (server != null) {
            server.stop(0);
        }
        TestSupport.resetDatabase();
    }

    /**
     * Fills the three fields and taps sign-up; the network call may still be running when this
     * returns.
     */
    private Register submit(String name, String email, String mobile) {
        Register screen = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_user_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_user_mobile)).setText(mobile);
        screen.findViewById(R.id.sign_up_button).performClick();
        return screen;
    }

    // The AsyncTask posts on a background thread; its result arrives on the main looper.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s in all, draining the main looper each round so that
        // posted results are delivered.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer from the register call", done.getAsBoolean());
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // null when the activity started nothing; otherwise the class name of the started
        // component.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void validFormAnsweredYLogsInAndOpensListing() throws Exception {
        Register screen = submit("Asha", "asha@example.com", "9876543210");
        // Finishing the screen marks the end of a successful login.
        waitFor(screen::isFinishing);

        try (Cursor row = DBHelper.getInstance(app).getActiveUser()) {
            assertEquals(1, row.getCount());
        }
        assertEquals(1, posted.size());
        JSONObject sent = new JSONObject(posted.get(0));
        assertEquals("Asha", sent.getString("name"));
        assertEquals("9876543210", sent.getString("mobile"));
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = app.getSharedPreferences("userPreferences", 0);
        assertEquals("9876543210", prefs.getString("_userMobile", null));
        assertEquals("asha@example.com", prefs.getString("_userEmail", null));
        assertEquals("Asha", prefs.getString("_userName", null));
        assertTrue(prefs.getBoolean("_userLoggedIn", false));
        assertEquals(PropertyListing.class.getName(), nextStarted(screen));

        // With the login flag saved, the Introduction screen must forward straight to the listing.
        Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
        assertEquals(PropertyListing.class.getName(), nextStarted(intro));
    }

    @Test
    public void answerNShowsRegistrationSuccess() throws Exception {
        // Answer "N" must show the success panel instead of logging in.
        statusCode = "N";
        Register screen = submit("Asha", "asha@example.com", "9876543210");
        View success = screen.findViewById(R.id.register_success);
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.register_form).getVisibility());
        assertEquals(1, posted.size());
    }

    @Test
    public void noServiceShowsLowNetworkToastAndOpensIntroduction() throws Exception {
        // Stopped before submitting, so the call finds nothing on the port and fails.
        server.stop(0);
        // Cleared so that tearDown does not stop the server a second time.
        server = null;
        Register screen = submit("Asha", "asha@example.com", "9876543210");
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.error_low_network_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Introduction.class.getName(), nextStarted(screen));
    }

    @Test
    public void emptyNameAndShortMobileAreRefusedAndNothingPosted() throws Exception {
        // A name of a single space must count as empty, and five digits is too short for a mobile
        // number.
        Register screen = submit(" ", "", "98765");
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any stray background call time to reach the server before the test asserts that
        // nothing was posted.
        Thread.sleep(100);
        assertEquals(app.getString(R.string.error_user_name), ((EditText) screen.findViewById(R.id.et_user_name)).getError().toString());
        assertEquals(app.getString(R.string.error_user_mobile), ((EditText) screen.findViewById(R.id.et_user_mobile)).getError().toString());
        assertTrue(posted.isEmpty());
        try (Cursor row = DBHelper.getInstance(app).getActiveUser()) {
            assertEquals(0, row.getCount());
        }
    }

    @Test
    public void storedProfileIsResentOnReopen() throws Exception {
        // A stored user row makes the screen hide the form and resend that profile by itself.
        DBHelper.getInstance(app).insertUser("Ravi", "ravi@example.com", "9123456780", "Pune", "", 1L, 1L);
        Register screen = Robolectric.buildActivity(Register.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.register_form).getVisibility());
        // Advances the main looper clock by 1.5 s, so work posted with a delay on open gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(screen::isFinishing);

        assertEquals("Ravi", new JSONObject(posted.get(0)).getString("name"));
        assertEquals("9123456780", app.getSharedPreferences("userPreferences", 0).getString("_userMobile", null));
        assertEquals(PropertyListing.class.getName(), nextStarted(screen));
    }

    @Test
    public void tappingEmailStartsAccountPickerAndItsAnswerFillsTheField() {
        Register screen = Robolectric.buildActivity(Register.class).setup().get();
        EditText email = screen.findViewById(R.id.et_user_email);
        // Tapping the email field opens the account chooser for a result instead of taking typed
        // input.
        email.performClick();

        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
        // Hands back RESULT_OK with the account name under AccountManager.KEY_ACCOUNT_NAME, as the
        // chooser would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "asha@example.com"));
        assertEquals("asha@example.com", email.getText().toString());
        // A value filled from the chooser leaves no validation error on the field.
        assertNull(email.getError());
    }
}
