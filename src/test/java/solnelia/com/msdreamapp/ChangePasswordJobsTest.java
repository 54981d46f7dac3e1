/*
 * Robolectric tests of the change password form, reached from the home screen drawer and from
 * SettingsActivity. Each test fills the three password fields through submit, clicks submit, and
 * waits with await until latestMessage shows the expected alert text. The first test then logs in
 * with the new password and uses cancel to return to the dashboard; the second covers a mismatched
 * confirmation, a wrong old password, a change to the same password and a change while
 * withServiceDown is in effect.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.openHome;
import static solnelia.com.msdreamapp.TestSupport.withServiceDown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Change password, from the drawer and from SettingsActivity (members DW10081 and DW10083 of the seed). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobsTest {

    @Test
    public void changedPasswordLogsInAndCancelShowsDashboard() {
        HomePage2 home = openHome("DW10081");
        home.findViewById(R.id.ly_drw_btn_change_pass).performClick();
        // The fragment's views appear after the drawer click is processed, so the test waits for
        // the old password field before reading the form.
        await(() -> home.findViewById(R.id.edt_old_pass) != null);
        // The user id field is filled with the logged-in member's id.
        assertEquals("DW10081", ((TextView) home.findViewById(R.id.edt_userid)).getText().toString());

        submit(home, "test123", "secret81", "secret81");
        // latestMessage stays "" while a progress dialog is in front, so this waits past the
        // request to the result alert.
        await(() -> latestMessage().equals("Password Changed Successfully"));

        login loginScreen = Robolectric.buildActivity(login.class).setup().get();
        ((EditText) loginScreen.findViewById(R.id.txtUserName)).setText("10081");
        ((EditText) loginScreen.findViewById(R.id.txtPassword)).setText("secret81");
        loginScreen.findViewById(R.id.buttonlogin).performClick();
        // Finishing the login screen marks a successful login, after which the next started
        // activity is checked to be the home screen.
        await(() -> loginScreen.isFinishing());
        assertEquals(HomePage2.class.getName(),
                shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.btn_cancel).performClick();
        // Cancel has to put a DashBoard back in the content frame.
        await(() -> home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DashBoard);
    }

    @Test
    public void wrongOldOrUnmatchedNewPasswordChangesNothing() {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10083");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        submit(settings, "test123", "secret83", "secret38");
        await(() -> latestMessage().equals("New Password and Confirm Password must match"));
        // getShownDialogs lists every dialog shown during the test, so the absence of any
        // ProgressDialog means the mismatch was rejected before a request was made.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog);

        submit(settings, "not-the-password", "secret83", "secret83");
        await(() -> latestMessage().equals("Error while changing password, retry again"));

        // A new password equal to the old one is accepted and reported as changed.
        submit(settings, "test123", "test123", "test123");
        await(() -> latestMessage().equals("Password Changed Successfully"));

        // after a change that went through, one that can't reach the service is not told as done
        withServiceDown(() -> {
            submit(settings, "test123", "secret83", "secret83");
            await(() -> latestMessage().equals("Error while changing password, retry again"));
        });
    }

    private static void submit(Activity screen, String oldPassword, String newPassword, String confirm) {
        ((EditText) screen.findViewById(R.id.edt_old_pass)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.edt_new_pass)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.edt_conf_pass)).setText(confirm);
        // performClick returns true only when a click listener ran, so this also checks that the
        // submit button has one.
        assertTrue(screen.findViewById(R.id.btn_submit).performClick());
    }

    /** The message of the alert shown last, once no progress dialog is in front of it. */
    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No alert, a progress dialog, or an alert already closed all yield "", so an await on a
        // message keeps waiting.
        if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) return "";
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
