/*
 * Drives the login activity. `logIn` builds a fresh screen, fills in the id and password and
 * presses login. `homeName` follows the started intent into HomePage2 and reads the header name
 * once the user id matches and loading is over. `awaitMessage` waits for a given alert message.
 * `standInLines` counts lines of `TestSupport.STANDIN_LOG` that begin with a prefix, which is how
 * the tests see the SMS and mails that were sent. The OTP tests take the code from that file
 * through `lastOtp` instead of writing it into the test.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.await;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The login screen: version check, password login, OTP login with resend and mail, the field rules, offline. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** Types an id (without DW) and a password and presses the login button. */
    static login logIn(String id, String password) {
        // A new activity for each call, so nothing typed earlier is carried over.
        login screen = Robolectric.buildActivity(login.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtUserName)).setText(id);
        ((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
        screen.findViewById(R.id.buttonlogin).performClick();
        return screen;
    }

    /** Waits for the screen to open the home screen, opens it and returns the member's name its header shows. */
    static String homeName(android.app.Activity screen) {
        // `peekNextStartedActivity` leaves the intent queued; `getNextStartedActivity` below then
        // takes it off.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomePage2.class.getName(), next.getComponent().getClassName());
        // Read before HomePage2 is built, so the header can be compared with the id the login
        // stored.
        String id = ((GlobalClass) RuntimeEnvironment.getApplication()).GetUserID();
        HomePage2 home = Robolectric.buildActivity(HomePage2.class, next).setup().get();
        // Waits for both the id match and the end of loading before the name field is read.
        await(() -> ((TextView) home.findViewById(R.id.tv_UserName)).getText().toString().equals(id) && !TestSupport.loading());
        return ((TextView) home.findViewById(R.id.tv_Name)).getText().toString();
    }

    static void awaitMessage(String message) {
        // `String.valueOf` turns a null message into the text "null", so `equals` never throws
        // while the alert has no message yet.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    static long standInLines(String start) {
        try {
            // Each call rereads the whole file, so a count taken before an action can be compared
            // with one taken after it.
            return Files.readAllLines(TestSupport.STANDIN_LOG.toPath()).stream().filter(l -> l.startsWith(start)).count();
        } catch (java.io.IOException e) {
            // A read failure fails the test as an AssertionError, since the callers declare no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void seedMemberLogsInToHomeShowingName() {
        login screen = logIn("10001", "test123");

        assertEquals("RAVI KUMAR", homeName(screen));
        assertEquals("DW10001", ((GlobalClass) RuntimeEnvironment.getApplication()).GetUserID());
        assertTrue(screen.isFinishing());
        // the version check ran before the login call; the version file holds the app's own code: no prompt
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Fails if any shown AlertDialog carries the update title; `String.valueOf` covers a
            // null title.
            assertFalse("update prompt", d instanceof AlertDialog && "Update available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        login screen = logIn("10001", "wrong1");

        awaitMessage("Wrong User Name or Password");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void otpLoginWantsTheCodeSentBySms() throws Exception {
        login screen = logIn("10002", "test123");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // The code comes from the last SMS line for this member's mobile.
        String otp = TestSupport.lastOtp("SMS to 9829023456");
        EditText txtOTP = otpDialog.findViewById(R.id.txtUserName);

        // Picks a code sure to differ from the real one: 222222 if the real code is 111111,
        // otherwise 111111.
        txtOTP.setText(otp.equals("111111") ? "222222" : "111111");
        otpDialog.findViewById(R.id.btnOK).performClick();
        assertEquals("Wrong OTP Provided", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A wrong code clears the field and starts no activity.
        assertEquals("", txtOTP.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        txtOTP.setText(otp);
        otpDialog.findViewById(R.id.btnOK).performClick();
        assertEquals("SUNITA SHARMA", homeName(screen));
    }

    @Test
    public void otpResendThenMailToAdministrator() throws Exception {
        logIn("10002", "test123");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        String otp = TestSupport.lastOtp("SMS to 9829023456");
        TextView resend = otpDialog.findViewById(R.id.btn_resendOTP);
        TextView lblMsg = otpDialog.findViewById(R.id.lblMsg);
        assertEquals(View.GONE, resend.getVisibility());

        // Twenty seconds of main-looper time makes the resend link visible; before that it is
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // The SMS count is taken before the resend, so exactly one more line is expected
        // afterwards.
        long sent = standInLines("SMS to 9829023456");
        resend.performClick();
        await(() -> standInLines("SMS to 9829023456") == sent + 1 && !ShadowDialog.getLatestDialog().isShowing());
        // The resend carries the same code as the first SMS.
        assertEquals(otp, TestSupport.lastOtp("SMS to 9829023456"));
        // After one resend the link becomes the mail-to-admin action and hides again until another
        // twenty seconds pass.
        assertEquals("Mail And Ask to Admin", resend.getText().toString());
        assertEquals(View.GONE, resend.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, resend.getVisibility());
        long mails = standInLines("Mail to administrator: member DW10002");
        resend.performClick();
        await(() -> lblMsg.getVisibility() == View.VISIBLE);
        assertEquals("Your request has been mailed to the administrator. You will be contacted shortly.", lblMsg.getText().toString());
        // Exactly one mail line more than before the press.
        assertEquals(mails + 1, standInLines("Mail to administrator: member DW10002"));
    }

    @Test
    public void emptyFieldsSendNothingAndShowPasswordSwitchesField() {
        // Three cases: both fields empty, password empty, id empty. None may open a dialog or
        // start an activity.
        for (String[] fields : new String[][] {{"", ""}, {"10001", ""}, {"", "test123"}}) {
            login screen = logIn(fields[0], fields[1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        login screen = Robolectric.buildActivity(login.class).setup().get();
        EditText password = screen.findViewById(R.id.txtPassword);
        CheckBox show = screen.findViewById(R.id.show_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click toggles the field between masked and plain text.
        show.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void offlineShowsNoInternetAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        login screen = logIn("10001", "test123");
        // the alert at start, the progress dialog of the login call, then the alert again instead of its answer
        await(() -> ShadowDialog.getShownDialogs().size() == 3);
        for (int i : new int[] {0, 2}) {
            // A ProgressDialog is itself an AlertDialog, so a wrong index would still cast; the
            // title check is what tells the alerts apart.
            AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().get(i);
            assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
