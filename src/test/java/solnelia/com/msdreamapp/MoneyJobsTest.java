/*
 * Runs the money screens of the home drawer end to end. Each test opens a home screen for a
 * member, opens a drawer entry with `open`, drives it, and reads its state back through the step
 * helpers at the bottom. `rows`, `text` and `items` read lists and fields once loading is done.
 * `otpDialog`, `enter` and `resendAfterTimer` drive the OTP dialog, whose code comes from
 * `lastOtp`. `answer` reads and closes the message box an action raises. `withServiceDown` wraps
 * the steps that must fail, `day` builds the dd/MM/yyyy dates the rows are compared with, and
 * `balance` reads the account summary so a debit shows as the difference of two readings.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.STANDIN_LOG;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.lastOtp;
import static solnelia.com.msdreamapp.TestSupport.loading;
import static solnelia.com.msdreamapp.TestSupport.openHome;
import static solnelia.com.msdreamapp.TestSupport.withServiceDown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The money jobs: recharge and its history, the account, payouts, salary, IMPS payment and its history, and the
 * account-update history. DW10071 (recharges, pays) and DW10072 (registers an IMPS sender) are these tests' own;
 * DW10004 registers a sender that is never verified; DW10001 and DW10005 are only read.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    @Test
    public void rechargeNeedsTheRightOtpAndIsDoneListedInTheHistoryAndDebited() throws Exception {
        HomePage2 home = openHome("DW10071");
        // Read before any change, so the debit can be checked as a difference.
        double before = balance(home);
        View screen = open(home, R.id.ly_drw_recharge);
        Spinner operator = screen.findViewById(R.id.spnOperator), circle = screen.findViewById(R.id.spnCircle);
        // Both spinners load asynchronously, with four operators and five circles.
        await(() -> operator.getCount() == 4 && circle.getCount() == 5);
        EditText number = screen.findViewById(R.id.subscriptionno), amount = screen.findViewById(R.id.txtAmount);
        // Typed key by key rather than with `setText`, so key listeners fire. The operator and
        // circle are then chosen from the number, as the next two checks show.
        type(number, "9876501234");
        await(() -> "Vodafone".equals(String.valueOf(operator.getSelectedItem())));
        assertEquals("Delhi NCR", String.valueOf(circle.getSelectedItem()));
        amount.setText("75");
        screen.findViewById(R.id.btn_upload).performClick();
        Dialog otp = otpDialog();
        String code = lastOtp("9829071071");
        // A code sure to differ from the real one.
        enter(otp, "000000".equals(code) ? "111111" : "000000");
        assertEquals("STAR PAY: Wrong OTP Provided", answer());
        // After a wrong OTP the number stays in place; after the right one both fields are
        // cleared.
        assertEquals("9876501234", number.getText().toString());
        // The resend carries the same code, so that code is still the right one afterwards.
        resendAfterTimer(otp, "9829071071", code);
        enter(otp, code);
        assertEquals("STAR PAY: Recharge done successfully", answer());
        assertEquals("", number.getText().toString());
        assertEquals("", amount.getText().toString());

        // The balance is 75 less than before; 0.001 allows for double rounding.
        assertEquals(before - 75, balance(home), 0.001);
        // The newest recharge is the first row, dated today.
        assertEquals("9876501234 | SUCCESS | 75.00 | " + day(0), rows(open(home, R.id.ly_drw_rechargehistory)).get(0));
    }

    @Test
    public void operatorsFollowTheChosenKind() {
        // Each kind button reloads the operator spinner. `items` waits until the expected first
        // operator sits at position 0, so an earlier list is never read.
        View screen = open(openHome("DW10071"), R.id.ly_drw_recharge);
        Spinner operator = screen.findViewById(R.id.spnOperator);
        assertEquals("Airtel, Vodafone, Jio, BSNL", items(operator, "Airtel"));
        screen.findViewById(R.id.ly_btn_recharge2).performClick();
        assertEquals("Tata Sky, Dish TV", items(operator, "Tata Sky"));
        screen.findViewById(R.id.ly_btn_recharge3).performClick();
        assertEquals("Airtel Data Card, JioFi", items(operator, "Airtel Data Card"));
        // After btn_postpaid or btn_utility, the same two kind buttons stand for other kinds, so
        // the order of clicks matters.
        screen.findViewById(R.id.btn_postpaid).performClick();
        assertEquals("Airtel Postpaid, Vodafone Postpaid", items(operator, "Airtel Postpaid"));
        screen.findViewById(R.id.ly_btn_recharge2).performClick();
        assertEquals("Airtel Landline, BSNL Landline", items(operator, "Airtel Landline"));
        screen.findViewById(R.id.btn_utility).performClick();
        assertEquals("Jaipur Vidyut Vitran Nigam, BSES Rajdhani", items(operator, "Jaipur Vidyut Vitran Nigam"));
        screen.findViewById(R.id.ly_btn_recharge2).performClick();
        assertEquals("Indraprastha Gas, Mahanagar Gas", items(operator, "Indraprastha Gas"));
        screen.findViewById(R.id.ly_btn_recharge3).performClick();
        assertEquals("LIC of India, HDFC Life", items(operator, "LIC of India"));
    }

    @Test
    public void rechargeOverTheBalanceFails() throws Exception {
        HomePage2 home = openHome("DW10005");
        View screen = open(home, R.id.ly_drw_recharge);
        Spinner operator = screen.findViewById(R.id.spnOperator);
        await(() -> operator.getCount() == 4);
        ((EditText) screen.findViewById(R.id.subscriptionno)).setText("9414056789");
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("500");
        screen.findViewById(R.id.btn_upload).performClick();
        enter(otpDialog(), lastOtp("9414056789"));
        assertEquals("STAR PAY: Recharge was failed, retry again", answer());
        // The failed recharge adds no history row.
        assertEquals(0, rows(open(home, R.id.ly_drw_rechargehistory)).size());
    }

    @Test
    public void failedResendMailAndRechargeAreShown() throws Exception {
        View screen = open(openHome("DW10071"), R.id.ly_drw_recharge);
        Spinner operator = screen.findViewById(R.id.spnOperator), circle = screen.findViewById(R.id.spnCircle);
        await(() -> operator.getCount() == 4 && circle.getCount() == 5);
        Dialog otp = submitRecharge(screen);
        String code = lastOtp("9829071071");
        // Each round advances the main looper 21 seconds before pressing resend. With the service
        // down, both the resend and the mail end in a login error box.
        TestSupport.withServiceDown(() -> {
            for (int i = 0; i < 2; i++) { // the resend, then the mail to the admin
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
                otp.findViewById(R.id.btn_resendOTP).performClick();
                assertTrue(answer().startsWith("STAR PAY - login: Error :"));
            }
            // The right code still ends in the failure message while the service is down.
            enter(otp, code);
            assertEquals("STAR PAY: Recharge was failed, retry again", answer());
        });
    }

    @Test
    public void rechargeWithoutTheCircleListFails() throws Exception {
        HomePage2 home = openHome("DW10071");
        // A one-element array lets the lambda hand back the screen, because a local captured by a
        // lambda must be effectively final.
        View[] screen = new View[1];
        TestSupport.withServiceDown(() -> {
            screen[0] = open(home, R.id.ly_drw_recharge);
            // The failed loads finish before the service comes back.
            await(() -> !loading());
        });
        Spinner operator = screen[0].findViewById(R.id.spnOperator);
        screen[0].findViewById(R.id.ly_btn_recharge1).performClick(); // loads the operators again, not the circles
        await(() -> operator.getCount() == 4);
        // With the operators loaded but not the circles, the request still reaches the OTP step
        // and the recharge then fails.
        enter(submitRecharge(screen[0]), lastOtp("9829071071"));
        assertEquals("STAR PAY: Recharge was failed, retry again", answer());
    }

    @Test
    public void rechargeHistoryShowsEachRechargesOwnDate() {
        List<String> rows = rows(open(openHome("DW10001"), R.id.ly_drw_rechargehistory));
        assertEquals("9829012345 | SUCCESS | 149.00 | " + day(-2), rows.get(0));
        assertEquals("9876543210 | SUCCESS | 199.00 | " + day(-5), rows.get(1));
    }

    @Test
    public void accountShowsTotalsAndLedgerRowsOfEachTabAndRange() {
        HomePage2 home = openHome("DW10001");
        View screen = open(home, R.id.ly_drw_account);
        TextView generated = screen.findViewById(R.id.txtGenerated), paid = screen.findViewById(R.id.txtPaid);
        // The totals show 0.00 until the load ends.
        await(() -> !"0.00".equals(generated.getText().toString()));
        assertEquals("7000.00 3500.00", generated.getText() + " " + paid.getText());
        // The default range runs from yesterday to today.
        assertEquals(day(-1) + " - " + day(0), text(screen, R.id.txtDuration));

        // The tabs go generated, paid, others. A right-to-left fling moves one tab on and a
        // left-to-right fling one tab back.
        screen.findViewById(R.id.ly_btn_generated).performClick();
        assertEquals(List.of(day(-1) + " | 1500.00 | 0.00 | Binary income"), rows(screen));
        swipe(screen, -300); // right to left: paid
        assertEquals(List.of(), rows(screen));
        swipe(screen, -300); // others
        assertEquals(List.of(day(0) + " | 250.00 | 0.00 | Festival bonus"), rows(screen));
        swipe(screen, 300); // left to right: paid again
        assertEquals(List.of(), rows(screen));

        // `ly_title` opens the range settings. Choosing ten days ago as the start and pressing OK
        // reloads the paid tab over the wider range, which now holds two payments.
        screen.findViewById(R.id.ly_title).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.txtFromDate).performClick();
        pickDay(-10);
        assertEquals(day(-10), text(settings.getWindow().getDecorView(), R.id.txtFromDate));
        settings.findViewById(R.id.btnOK).performClick();
        assertEquals(List.of(day(-10) + " | 0.00 | 1000.00 | IMPS payment TXN100011",
                day(-3) + " | 0.00 | 500.00 | IMPS payment TXN100013"), rows(screen));
        assertEquals(day(-10) + " - " + day(0), text(screen, R.id.txtDuration));
    }

    @Test
    public void accountSwipesLeftToRightStepBackToTheSummary() {
        View screen = open(openHome("DW10001"), R.id.ly_drw_account);
        screen.findViewById(R.id.ly_btn_paid).performClick();
        assertEquals(List.of(), rows(screen));
        swipe(screen, 300); // left to right: generated
        assertEquals(List.of(day(-1) + " | 1500.00 | 0.00 | Binary income"), rows(screen));
        swipe(screen, 300); // the summary
        // The summary reloads, so loading must finish before its visibility is checked.
        await(() -> !loading());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_accnt_summery).getVisibility());
    }

    @Test
    public void failedLoadsShowTheErrorNotAnEarlierReply() {
        HomePage2 home = openHome("DW10001");
        // For each list screen, a normal load gives rows. Opened again with the service down, it
        // shows the error box and an unset or empty adapter, not the rows of the first load.
        for (int entry : new int[]{R.id.ly_drw_salary_history, R.id.ly_updateaccounthistory, R.id.ly_drw_binarypayout,
                R.id.ly_drw_payoutSummary}) {
            assertTrue(rows(open(home, entry)).size() > 0);
            withServiceDown(() -> {
                ListView list = open(home, entry).findViewById(R.id.listDetails);
                assertEquals("Error: Error while getting data.", answer());
                assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
            });
        }
        View account = open(home, R.id.ly_drw_account);
        account.findViewById(R.id.ly_btn_generated).performClick();
        assertEquals(1, rows(account).size());
        withServiceDown(() -> {
            // The others tab loaded with the service down gives the error and an empty list, not
            // the generated tab's row.
            account.findViewById(R.id.ly_btn_other).performClick();
            assertEquals("Error: Error while getting data.", answer());
            assertEquals(List.of(), rows(account));
        });
    }

    @Test
    public void turningTheScreenWhileScreensLoadKeepsTheAppRunning() {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10001");
        ActivityController<HomePage2> home = Robolectric.buildActivity(HomePage2.class).setup();
        List<Runnable> loads = new ArrayList<>();
        // Each AsyncTask's work is queued in `loads` instead of run, so every load is still
        // pending when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // the loads end only after the turn
        // The summary entry comes last, so after the turn the shown screen should be DashBoard.
        for (int entry : new int[]{R.id.ly_accnt_summery, R.id.ly_drw_account, R.id.ly_drw_salary_history,
                R.id.ly_updateaccounthistory, R.id.ly_drw_binarypayout, R.id.ly_drw_payoutSummary, R.id.ly_accnt_summery})
            open(home.get(), entry);
        home.recreate();
        // The default executor is restored before the queued work runs, so tasks started from now
        // on run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (int i = 0; i < loads.size(); i++) loads.get(i).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The queued loads of the old screens have finished without stopping the app, and the
        // recreated activity shows DashBoard.
        assertTrue(home.get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof DashBoard);
    }

    @Test
    public void payoutsListEachClosing() {
        HomePage2 home = openHome("DW10001");
        List<String> payouts = rows(open(home, R.id.ly_drw_binarypayout));
        assertEquals(3, payouts.size());
        // The first closing runs from thirty days ago to yesterday; the row joins the list row's
        // id-bearing texts in layout order.
        assertEquals(day(-30) + " - " + day(-1) + " | 1 | 0 | 1500.00 | 150.00 | 1350.00", payouts.get(0));
        List<String> summary = rows(open(home, R.id.ly_drw_payoutSummary));
        assertEquals(3, summary.size());
        assertEquals(day(-30) + " - " + day(-1) + " | 1500.00 | 0.00 | 300.00 | 100.00 | 2000.00 | 195.00 | 195.00 | 3510.00",
                summary.get(0));
    }

    @Test
    public void salaryHistoryShowsEachPaymentsOwnDate() {
        assertEquals(List.of("Monthly salary - Silver Star | 2000.00 | 1800.00 | " + day(-5),
                "Monthly salary - Silver Star | 2000.00 | 1800.00 | " + day(-35)), rows(open(openHome("DW10001"), R.id.ly_drw_salary_history)));
    }

    @Test
    public void newSenderRegistersWithDateOfBirthAndOtp() throws Exception {
        View screen = open(openHome("DW10072"), R.id.ly_drw_imps_payment);
        TextView heading = screen.findViewById(R.id.lblHeading);
        await(() -> heading.getText().toString().equals("Register for IMPS Payment"));
        DatePicker dob = screen.findViewById(R.id.dtDOB);
        Calendar young = Calendar.getInstance();
        // A date of birth seventeen years before today is refused before any OTP is sent.
        dob.updateDate(young.get(Calendar.YEAR) - 17, young.get(Calendar.MONTH), young.get(Calendar.DATE));
        screen.findViewById(R.id.btn_upload).performClick();
        assertEquals("FAILED: The sender must be at least 18 years old.", answer());

        dob.updateDate(1990, Calendar.APRIL, 12);
        screen.findViewById(R.id.btn_upload).performClick();
        Dialog otp = otpDialog();
        String code = lastOtp("9829072072");
        resendAfterTimer(otp, "9829072072", code);
        // After the resend, a wrong code fails, and upload must be pressed again to get a new OTP
        // dialog.
        enter(otp, "000000".equals(code) ? "111111" : "000000");
        assertEquals("Failed: Wrong OTP. Please try again.", answer());

        screen.findViewById(R.id.btn_upload).performClick();
        otp = otpDialog();
        enter(otp, lastOtp("9829072072"));
        assertEquals("Success: Sender verified. You can now make IMPS payments.", answer());
        // Once the sender is verified, the screen switches to the payment form.
        await(() -> heading.getText().toString().equals("New IMPS Payment"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_amount).getVisibility());
    }

    @Test
    public void impsPaymentNeedsTheRightOtpAndDebitsTheBalance() throws Exception {
        HomePage2 home = openHome("DW10071");
        double before = balance(home);
        View screen = open(home, R.id.ly_drw_imps_payment);
        // DW10071 already sees the payment form, so no registration is needed.
        await(() -> text(screen, R.id.lblHeading).equals("New IMPS Payment"));
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("120");
        screen.findViewById(R.id.btn_upload).performClick();
        Dialog otp = otpDialog();
        String code = lastOtp("9829071071");
        enter(otp, "000000".equals(code) ? "111111" : "000000");
        assertEquals("Failed: Wrong OTP. Please try again.", answer());

        screen.findViewById(R.id.btn_upload).performClick();
        otp = otpDialog();
        code = lastOtp("9829071071");
        resendAfterTimer(otp, "9829071071", code);
        enter(otp, code);
        // The transaction id varies, so only the text up to its prefix is checked.
        assertTrue(answer().startsWith("Success: Payment of Rs 120.00 done. Transaction ID TXN"));

        assertEquals(before - 120, balance(home), 0.001);
        // The payment shows in the history as today's row.
        assertTrue(rows(open(home, R.id.ly_drw_imps_payment_history)).contains(day(0) + " | Success | 120.00"));
    }

    @Test
    public void impsPaymentOverTheBalanceIsRefused() {
        View screen = open(openHome("DW10005"), R.id.ly_drw_imps_payment);
        await(() -> text(screen, R.id.lblHeading).equals("New IMPS Payment"));
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("500");
        screen.findViewById(R.id.btn_upload).performClick();
        // Refused before any OTP dialog.
        assertTrue(answer().startsWith("FAILED: Insufficient balance."));
    }

    @Test
    public void impsStatusPaymentAndVerificationFailuresAreShown() throws Exception {
        HomePage2 home = openHome("DW10071");
        TestSupport.withServiceDown(() -> {
            View screen = open(home, R.id.ly_drw_imps_payment);
            // With the service down, the status load fails on opening, and a later upload is
            // refused because no status is loaded.
            assertEquals("FAILED: Error while loading the IMPS status. Please try again.", answer());
            screen.findViewById(R.id.btn_upload).performClick();
            assertEquals("FAILED: The IMPS status is not loaded yet.", answer());
        });
        View screen = open(home, R.id.ly_drw_imps_payment);
        await(() -> text(screen, R.id.lblHeading).equals("New IMPS Payment"));
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("10");
        TestSupport.withServiceDown(() -> {
            screen.findViewById(R.id.btn_upload).performClick();
            assertEquals("FAILED: Error while registering the payment. Please try again.", answer());
        });
        screen.findViewById(R.id.btn_upload).performClick();
        Dialog otp = otpDialog();
        String code = lastOtp("9829071071");
        TestSupport.withServiceDown(() -> {
            enter(otp, code); // the status is loaded again after the answer
            // Each `answer()` call closes one box, so two calls catch the verify failure whichever
            // box shows first.
            assertTrue(List.of(answer(), answer()).contains("FAILED: Error while verifying the payment. Please try again."));
        });
    }

    @Test
    public void senderRegistrationAndVerificationFailuresAreShown() throws Exception {
        View screen = open(openHome("DW10004"), R.id.ly_drw_imps_payment);
        await(() -> text(screen, R.id.lblHeading).equals("Register for IMPS Payment"));
        ((DatePicker) screen.findViewById(R.id.dtDOB)).updateDate(1990, Calendar.APRIL, 12);
        TestSupport.withServiceDown(() -> {
            screen.findViewById(R.id.btn_upload).performClick();
            assertEquals("FAILED: Error while registering the sender. Please try again.", answer());
        });
        screen.findViewById(R.id.btn_upload).performClick();
        Dialog otp = otpDialog();
        String code = lastOtp("9414045678");
        TestSupport.withServiceDown(() -> {
            enter(otp, code);
            // The same two-box case for the sender: one of the two boxes carries the verify
            // failure.
            assertTrue(List.of(answer(), answer()).contains("FAILED: Error while verifying the sender. Please try again."));
        });
    }

    @Test
    public void impsHistoryShowsEachPaymentsOwnDate() {
        assertEquals(List.of(day(-3) + " | Success | 500.00", day(-10) + " | Success | 1000.00"),
                rows(open(openHome("DW10001"), R.id.ly_drw_imps_payment_history)));
    }

    @Test
    public void historiesShowALoadFailureInsteadOfAnEarlierMembersRows() {
        // DW10001's lists load first, so the second member's failed loads must leave the adapter
        // unset rather than show those rows.
        HomePage2 first = openHome("DW10001");
        assertTrue(rows(open(first, R.id.ly_drw_rechargehistory)).size() > 0);
        assertTrue(rows(open(first, R.id.ly_drw_imps_payment_history)).size() > 0);
        HomePage2 home = openHome("DW10005");
        TestSupport.withServiceDown(() -> {
            ListView recharges = open(home, R.id.ly_drw_rechargehistory).findViewById(R.id.listDetails);
            assertEquals("Recharge History: Error while loading the recharge history. Please try again.", answer());
            assertEquals(null, recharges.getAdapter());
            ListView payments = open(home, R.id.ly_drw_imps_payment_history).findViewById(R.id.listDetails);
            assertEquals("IMPS Payment History: Error while loading the payment history. Please try again.", answer());
            assertEquals(null, payments.getAdapter());
        });
    }

    @Test
    public void screensRestoredAfterTheProcessWasKilledKeepTheirMember() throws Exception {
        HomePage2 home = openHome("DW10071");
        // `restored` clears the fragment's static UserID, so the rebuilt screen has to get its
        // member from its arguments.
        View imps = restored(home, R.id.ly_drw_imps_payment);
        await(() -> !loading());
        assertEquals("New IMPS Payment", text(imps, R.id.lblHeading));
        View screen = restored(home, R.id.ly_drw_recharge);
        await(() -> !loading());
        long sent = sms("9829071071");
        submitRecharge(screen);
        // One more SMS to DW10071's mobile shows the restored recharge screen still acts for that
        // member.
        assertEquals(sent + 1, sms("9829071071"));
    }

    @Test
    public void accountUpdateHistoryShowsTheEntries() {
        List<String> updates = rows(open(openHome("DW10001"), R.id.ly_updateaccounthistory));
        // the name column is left out: the profile tests may rename DW10001
        assertTrue(updates.stream().anyMatch(row -> row.startsWith("DW10001 | ")
                && row.endsWith(" | 30012345679 | SBIN0001234 | ABCPK1234F | Pending | " + day(-2) + " | DW10001")));
        assertTrue(updates.stream().anyMatch(row -> row.startsWith("DW10001 | ")
                && row.endsWith(" | 30012345678 | SBIN0001234 | ABCPK1234F | Approved | " + day(-90) + " | DW10001")));
    }

    // ---- steps ----

    /** Opens a drawer entry of the home screen and returns the screen it shows. */
    private static View open(HomePage2 home, int entry) {
        // `executePendingTransactions` applies the swap at once, so the returned view belongs to
        // the new screen, though its data may still be loading.
        home.findViewById(entry).performClick();
        home.getFragmentManager().executePendingTransactions();
        return home.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /**
     * Opens a drawer entry, then brings its screen back as the system does after the process was killed: the static
     * fields are gone and a new fragment is made from the saved arguments.
     */
    private static View restored(HomePage2 home, int entry) throws Exception {
        open(home, entry);
        await(() -> !loading());
        Fragment shown = home.getFragmentManager().findFragmentById(R.id.content_frame);
        // UserID is read as a static field: `set(null, null)` clears it for the whole class.
        // `getDeclaredField` throws NoSuchFieldException if the fragment class declares no such
        // field.
        Field userId = shown.getClass().getDeclaredField("UserID");
        userId.setAccessible(true);
        userId.set(null, null);
        // `Fragment.instantiate` builds a new instance from the class name with the saved
        // arguments; `commitNow` makes its view available on return.
        Fragment fresh = Fragment.instantiate(home, shown.getClass().getName(), shown.getArguments());
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, fresh).commitNow();
        return fresh.getView();
    }

    /** Asks for a recharge of 75 to 9876501234 and returns the OTP dialog that shows. */
    private static Dialog submitRecharge(View screen) {
        ((EditText) screen.findViewById(R.id.subscriptionno)).setText("9876501234");
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("75");
        screen.findViewById(R.id.btn_upload).performClick();
        return otpDialog();
    }

    /** The balance on the account screen's summary. */
    private static double balance(HomePage2 home) {
        View screen = open(home, R.id.ly_drw_account);
        // The text 0.00 is taken as not loaded yet.
        await(() -> !text(screen, R.id.txtDashBalance).equals("0.00"));
        return Double.parseDouble(text(screen, R.id.txtDashBalance));
    }

    /** The rows the screen's list shows once its load is done, each as its texts joined by " | ". */
    private static List<String> rows(View screen) {
        ListView list = screen.findViewById(R.id.listDetails);
        await(() -> list.getAdapter() != null && !loading());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // `getView` with a null convertView inflates each row anew. Only TextViews that have
            // an id are joined, in layout order.
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list), true)));
        }
        return rows;
    }

    private static List<String> texts(View view, boolean valuesOnly) {
        List<String> texts = new ArrayList<>();
        for (View v : all(view))
            if (v instanceof TextView && !(valuesOnly && v.getId() == View.NO_ID)) texts.add(text(v));
        return texts;
    }

    private static String text(View screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The operators the spinner offers once it has loaded the list starting with first. */
    private static String items(Spinner spinner, String first) {
        // The first item is checked because the spinner may still hold the previous kind's list.
        await(() -> spinner.getCount() > 0 && first.equals(String.valueOf(spinner.getItemAtPosition(0))));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return String.join(", ", items);
    }

    /** Types the digits key by key, as a keyboard does. */
    private static void type(EditText field, String digits) {
        field.requestFocus();
        for (char c : digits.toCharArray()) {
            // `KEYCODE_0` through `KEYCODE_9` are consecutive, so '7' gives `KEYCODE_0` + 7, which
            // is `KEYCODE_7`. A character other than a digit would give a wrong key code.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + c - '0'));
        }
        assertEquals(digits, field.getText().toString());
    }

    /** A fling across the screen: negative dx right to left, positive left to right. */
    private static void swipe(View screen, int dx) {
        long t = SystemClock.uptimeMillis();
        // A right-to-left fling starts at x 400 and, with dx -300, ends at 100. A left-to-right
        // one starts at x 50 and, with dx 300, ends at 350.
        float x = dx < 0 ? 400 : 50, y = 500;
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down, a move halfway and up 40 ms after down, all dispatched on the screen view itself.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Picks today plus the days on the calendar dialog that shows, then closes it. */
    private static void pickDay(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        View calendar = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The calendar's month header is the full month name and year in the default locale. If
        // the target day falls in an earlier month, < steps back once.
        String month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date.getTime());
        if (!texts(calendar, false).contains(month)) labelled(calendar, "<").performClick();
        assertTrue(texts(calendar, false).contains(month));
        for (View v : all(calendar))
            if (v instanceof CheckedTextView && v.isEnabled() && text(v).equals(String.valueOf(date.get(Calendar.DATE)))) {
                v.performClick();
                break;
            }
        // btn_cancel closes the calendar; the chosen day is then read from txtFromDate.
        calendar.findViewById(R.id.btn_cancel).performClick();
    }

    private static List<View> all(View view) {
        // Collected depth first, each parent before its children.
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addAll(all(((ViewGroup) view).getChildAt(i)));
        return views;
    }

    private static View labelled(View view, String label) {
        // Throws AssertionError when no TextView has exactly that text.
        for (View v : all(view)) if (v instanceof TextView && text(v).equals(label)) return v;
        throw new AssertionError("no " + label);
    }

    /** The OTP dialog once it shows. */
    private static Dialog otpDialog() {
        // btn_resendOTP tells the OTP dialog apart from other dialogs shown.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_resendOTP) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog otp, String code) {
        ((EditText) otp.findViewById(R.id.txtUserName)).setText(code);
        otp.findViewById(R.id.btnOK).performClick();
    }

    /** The resend button shows once the timer has run out; pressing it sends the same code by SMS again. */
    private static void resendAfterTimer(Dialog otp, String mobile, String code) throws Exception {
        View resend = otp.findViewById(R.id.btn_resendOTP);
        assertEquals(View.GONE, resend.getVisibility());
        // 101 seconds of main-looper time runs the resend timer out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertEquals(View.VISIBLE, resend.getVisibility());
        long sent = sms(mobile);
        resend.performClick();
        // The resend SMS line appears asynchronously, so the count is polled.
        await(() -> sms(mobile) == sent + 1);
        assertEquals(code, lastOtp(mobile));
    }

    private static long sms(String mobile) {
        try {
            return Files.readAllLines(STANDIN_LOG.toPath()).stream().filter(l -> l.startsWith("SMS to " + mobile)).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The title and message of the message box that shows, which is then closed with OK. */
    private static String answer() {
        AlertDialog[] box = new AlertDialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) box[0] = (AlertDialog) d;
            return box[0] != null;
        });
        ShadowAlertDialog shown = shadowOf(box[0]);
        // Title and message joined by ": "; a null title or message shows as the text null.
        String text = shown.getTitle() + ": " + shown.getMessage();
        // Pressing OK closes the box, so the next `answer()` finds the next one; the idle runs
        // what the click posted.
        box[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** dd/MM/yyyy of today plus the days. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // day(0) is today and day(-30) is thirty days back, across month and year ends as
        // `Calendar.add` handles them. Locale.ROOT keeps the digits plain.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(c.getTime());
    }
}
