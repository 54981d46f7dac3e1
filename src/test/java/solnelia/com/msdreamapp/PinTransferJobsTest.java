/*
 * Drives the pin transfer screens through Robolectric for one sending and one receiving member.
 * Helpers open the transfer wrapper from the home drawer, fill in the receiver and the count, and
 * wait on the dialogs the screen raises. The tests cover the receiver lookup, the OTP dialog with
 * its resend and mail-to-administrator steps, errors while the service is down, and the history
 * list. Pins are compared by reading each member's available-pins list before and after. Each
 * check reads the latest dialog Robolectric recorded, so the order of clicks, awaits and looper
 * advances matters.
 */
package solnelia.com.msdreamapp;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.PinsJobsTest.day;
import static solnelia.com.msdreamapp.PinsJobsTest.openPins;
import static solnelia.com.msdreamapp.PinsJobsTest.rows;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.lastOtp;
import static solnelia.com.msdreamapp.TestSupport.openHome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Pin transfer: the receiver's name, the OTP that confirms a transfer (resend, mail to the administrator), and the history. */
@RunWith(RobolectricTestRunner.class)
public class PinTransferJobsTest {

    // DW10061 (mobile 9829061061) sends, DW10062 receives; no other test moves their pins.
    static final String SMS_TO_SENDER = "SMS to 9829061061";

    /** Opens Pin Transfer from the drawer for the member; returns the child screen with the given tag. */
    static Fragment openTransfer(String userId, String childTag) {
        HomePage2 home = openHome(userId);
        home.findViewById(R.id.menu).performClick();
        home.findViewById(R.id.ly_drw_pintransfer).performClick();
        // The drawer click replaces the content frame asynchronously, so the cast below is only
        // safe once this poll sees the wrapper.
        await(() -> home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof transferpins_wrapper);
        transferpins_wrapper screen = (transferpins_wrapper) home.getFragmentManager().findFragmentById(R.id.content_frame);
        // Only the history tab needs a click; any other tag is waited for without one, so it must
        // be the child the wrapper shows by itself.
        if (childTag.equals("transferhistory")) screen.getView().findViewById(R.id.ly_btn_upin).performClick();
        // Waits for the child's view as well, because callers immediately call getView() on the
        // returned fragment.
        await(() -> screen.getChildFragmentManager().findFragmentByTag(childTag) != null
                && screen.getChildFragmentManager().findFragmentByTag(childTag).getView() != null);
        return screen.getChildFragmentManager().findFragmentByTag(childTag);
    }

    /** Types the receiver's id and leaves the field, as a user moving on to the number of pins. */
    static void typeReceiver(View form, String id) {
        EditText member = form.findViewById(R.id.txtUserID);
        member.requestFocus();
        member.setText(id);
        // Moving focus away from the member field is what triggers the lookup; setText alone
        // leaves the name unchanged.
        form.findViewById(R.id.txtAcNo).requestFocus();
    }

    static String name(View form) {
        return ((TextView) form.findViewById(R.id.txtName)).getText().toString();
    }

    static List<String> availablePins(String userId) {
        ListView list = openPins(userId, "availablepins").getView().findViewById(R.id.listDetails);
        // The list gets its adapter only after the pins have loaded, so reading rows earlier would
        // find nothing.
        await(() -> list.getAdapter() != null);
        return rows(list, R.id.lblUserID);
    }

    /** Fills the form, presses the button and waits for the OTP dialog. */
    static Dialog askOtp(View form, String receiver, String count) {
        typeReceiver(form, receiver);
        // Presses the button only after the lookup has filled the name, since the button's enabled
        // state follows the lookup result.
        await(() -> !name(form).isEmpty());
        ((EditText) form.findViewById(R.id.txtAcNo)).setText(count);
        form.findViewById(R.id.btn_upload).performClick();
        // Checking for btnOK singles out the OTP dialog from progress or alert dialogs that may
        // also be the latest.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** How many lines of the stand-in's log contain the text. */
    static long logLines(String text) {
        try {
            // Rereads the whole log on every call, so callers compare counts before and after an
            // action rather than relying on one line.
            return Files.readAllLines(TestSupport.STANDIN_LOG.toPath()).stream().filter(l -> l.contains(text)).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void rightOtpTransfersPinsFromSenderToReceiver() throws Exception {
        List<String> senderBefore = availablePins("DW10061"), receiverBefore = availablePins("DW10062");

        View form = openTransfer("DW10061", "transferpin").getView();
        Dialog otp = askOtp(form, "DW10062", "2");
        assertEquals("Rekha Choudhary", name(form));
        ((EditText) otp.findViewById(R.id.txtUserName)).setText(lastOtp(SMS_TO_SENDER));
        otp.findViewById(R.id.btnOK).performClick();
        // A ProgressDialog is an AlertDialog too, so it is excluded to wait for the result alert
        // shown after the request.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertFalse(otp.isShowing());
        String answer = message(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(answer, answer.startsWith("2 pin(s) transferred to DW10062 (Rekha Choudhary): "));
        // Takes everything after the first ": " and splits it on commas, so a tail of "a,b" gives
        // the two ids [a, b].
        List<String> moved = List.of(answer.substring(answer.indexOf(": ") + 2).split(","));
        List<String> senderAfter = availablePins("DW10061"), receiverAfter = availablePins("DW10062");
        List<String> left = new ArrayList<>(senderBefore);
        left.removeAll(moved);
        // With 5 pins before and both moved ids among them, removeAll leaves 3, proving exactly
        // two of the sender's own pins were named.
        assertEquals(senderBefore.size() - 2, left.size());
        assertEquals(left, senderAfter);
        assertEquals(receiverBefore.size() + 2, receiverAfter.size());
        assertTrue(receiverAfter.containsAll(moved) && receiverAfter.containsAll(receiverBefore));
    }

    @Test
    public void memberFieldNamesReceiverOrSaysWhatIsWrong() {
        View form = openTransfer("DW10061", "transferpin").getView();
        View button = form.findViewById(R.id.btn_upload);

        typeReceiver(form, "DW10062");
        await(() -> name(form).equals("Rekha Choudhary"));
        assertTrue(button.isEnabled());

        // a lookup that fails leaves no earlier receiver's name
        TestSupport.withServiceDown(() -> {
            typeReceiver(form, "DW10063");
            await(() -> name(form).equals("Wrong Member ID"));
        });
        // The failed lookup also disables the button, so a transfer cannot go to the earlier
        // receiver.
        assertFalse(button.isEnabled());

        // the field takes the whole member id, as the own-id check compares it with the logged-in DW id
        typeReceiver(form, "10062");
        // An id without the DW prefix goes to the lookup and is rejected there.
        await(() -> name(form).equals("Wrong Member ID"));
        assertFalse(button.isEnabled());

        typeReceiver(form, "dw10061");
        // Read without await: the own-id check answers at once and ignores case, since lowercase
        // "dw10061" still matches the logged-in member.
        assertEquals("Own Membership No.", name(form));
        assertFalse(button.isEnabled());

        typeReceiver(form, "DW99999");
        await(() -> name(form).equals("Wrong Member ID"));

        typeReceiver(form, "");
        // An empty field is refused at once with its own wording, which differs from the lookup's
        // "Wrong Member ID".
        assertEquals("Wrong Membership No.", name(form));
    }

    @Test
    public void wrongOtpRefused_afterTimerResendThenMailToAdministrator() throws Exception {
        View form = openTransfer("DW10061", "transferpin").getView();
        Dialog otp = askOtp(form, "DW10062", "1");
        String code = lastOtp(SMS_TO_SENDER);
        EditText field = otp.findViewById(R.id.txtUserName);
        TextView resend = otp.findViewById(R.id.btn_resendOTP), msg = otp.findViewById(R.id.lblMsg);

        // Picks a code guaranteed to differ from the real one: if the sent OTP were 000000 it
        // types 111111, otherwise 000000.
        field.setText(code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnOK).performClick();
        assertEquals("Wrong OTP Provided", message(ShadowAlertDialog.getLatestAlertDialog()));
        // A wrong code clears the field but keeps the OTP dialog open for another try.
        assertEquals("", field.getText().toString());
        assertTrue(otp.isShowing());

        assertEquals(View.GONE, resend.getVisibility());
        // Advances the main looper's clock by 20 seconds so delayed tasks such as the resend timer
        // run without real waiting.
        ShadowLooper.idleMainLooper(20, SECONDS);
        assertEquals(View.VISIBLE, resend.getVisibility());
        long smsBefore = logLines(SMS_TO_SENDER);
        resend.performClick();
        await(() -> logLines(SMS_TO_SENDER) > smsBefore);
        // Resending sends the same code again rather than a new one, and the button switches to
        // the mail step and hides until the next timer.
        assertEquals(code, lastOtp(SMS_TO_SENDER));
        assertEquals("Mail And Ask to Admin", resend.getText().toString());
        assertEquals(View.GONE, resend.getVisibility());

        ShadowLooper.idleMainLooper(20, SECONDS);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // The mail step reports inside the OTP dialog's own message label, not through an alert.
        await(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("Your request has been mailed to the administrator. You will be contacted shortly.", msg.getText().toString());
        assertTrue(logLines("Mail to administrator: member DW10061") > 0);
    }

    /** Waits for an alert, other than a progress dialog, shown after the given one, and checks that it tells of an error. */
    static AlertDialog awaitError(AlertDialog before) {
        // Compares by identity with the earlier alert so an error already on screen is not taken
        // as the new one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(shown), message(shown).startsWith("Error :"));
        return shown;
    }

    @Test
    public void resendMailOrTransferFailingSaysSo() throws Exception {
        View form = openTransfer("DW10061", "transferpin").getView();
        Dialog otp = askOtp(form, "DW10062", "1");
        ((EditText) otp.findViewById(R.id.txtUserName)).setText(lastOtp(SMS_TO_SENDER));
        TextView resend = otp.findViewById(R.id.btn_resendOTP);

        TestSupport.withServiceDown(() -> {
            // Captures the current alert first so each awaitError call waits for a dialog raised
            // by the click that follows.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            ShadowLooper.idleMainLooper(20, SECONDS);
            resend.performClick();
            shown = awaitError(shown);
            ShadowLooper.idleMainLooper(20, SECONDS);
            resend.performClick();
            shown = awaitError(shown);
            // The correct OTP was typed earlier, so this failure comes from the service being
            // down, not from a wrong code.
            otp.findViewById(R.id.btnOK).performClick();
            awaitError(shown);
        });
    }

    @Test
    public void historyShowsEachTransferWithItsOwnDate() {
        ListView list = openTransfer("DW10061", "transferhistory").getView().findViewById(R.id.listDetails);
        // The adapter is set once the history has loaded; rows read before that would be empty.
        await(() -> list.getAdapter() != null);

        // Each row joins the four label texts with "|", giving strings in the form used by the
        // expected list below.
        List<String> shown = rows(list, R.id.lblUserID, R.id.lblCity, R.id.lblDOJ, R.id.name);
        // newest first; a transfer made by another test of this run may come before the two seeded ones
        assertEquals(List.of("DW10062|Rekha Choudhary|P7606|" + day(10), "DW10062|Rekha Choudhary|P7605|15/03/2024"),
                shown.subList(shown.size() - 2, shown.size()));
    }
}
