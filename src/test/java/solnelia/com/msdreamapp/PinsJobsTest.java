/*
 * Robolectric tests that open the Pins screen from the home drawer and check its lists against the
 * seeded data: available pins, used pins for a date range, and the settings dialog that changes
 * range, page and page size. openPins waits until the chosen child fragment has built its view.
 * rows, text and items turn adapters, labels and spinners into strings so whole lists can be
 * compared at once. pickDate drives the date dialog that a field opens. Expected dates come from
 * day(), so they stay relative to the day the tests run. Loading is asynchronous, so every check
 * of loaded data first polls through TestSupport.await.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.openHome;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pins: the available pins, the used pins of a date range page by page, and the settings panel that picks them. */
@RunWith(RobolectricTestRunner.class)
public class PinsJobsTest {

    /**
     * Returns today minus daysAgo in dd/MM/yyyy, the form in which the screens show dates; day(0)
     * is today and day(1) is yesterday.
     */
    static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Opens Pins from the drawer for the member and waits for the child screen it opens on. */
    static Fragment openPins(String userId, String childTag) {
        HomePage2 home = openHome(userId);
        home.findViewById(R.id.menu).performClick();
        home.findViewById(R.id.ly_drw_pins).performClick();
        // The drawer click replaces the content frame asynchronously, so the cast below is only
        // made once the frame holds the pins fragment.
        await(() -> home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof pins);
        pins screen = (pins) home.getFragmentManager().findFragmentById(R.id.content_frame);
        // Only the used-pins tab needs a tab click; any other tag must name the child the screen
        // opens on by itself.
        if (childTag.equals("usedpins")) screen.getView().findViewById(R.id.ly_btn_upin).performClick();
        // Both conditions are needed because a fragment can be found by its tag before its view
        // exists, and callers look up views in it straight away.
        await(() -> screen.getChildFragmentManager().findFragmentByTag(childTag) != null
                && screen.getChildFragmentManager().findFragmentByTag(childTag).getView() != null);
        return screen.getChildFragmentManager().findFragmentByTag(childTag);
    }

    /** The list's rows, each row the texts of the given views joined by "|". */
    static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        // A missing adapter gives an empty list rather than an exception, so this can be polled
        // before the list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Asks the adapter for a new row view with no recycled view, so every row is read,
            // including rows the list has not laid out.
            View row = adapter.getView(i, null, list);
            StringBuilder b = new StringBuilder();
            // The separator is added only once something has been appended, so ids A, B give
            // "textA|textB".
            for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
            out.add(b.toString());
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        // Like rows, a missing adapter gives an empty list, which lets a test wait for a spinner
        // to fill or to empty.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) out.add(spinner.getAdapter().getItem(i).toString());
        return out;
    }

    /** Picks a date in the date picker that a click on the field opens. */
    static void pickDate(TextView field, int daysAgo) {
        field.performClick();
        // The click must have shown a DatePickerDialog as the latest dialog; otherwise this cast
        // fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.now().minusDays(daysAgo);
        // DatePicker months run 0 to 11 while LocalDate months run 1 to 12, hence the minus one.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback and anything it posts before the
        // caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The views a used-pins row is read from, in the order of the "|"-joined strings the tests
     * expect.
     */
    static final int[] USED_ROW = {R.id.lblUserID, R.id.lblCity, R.id.name, R.id.lblDOJ};

    @Test
    public void pinsOpenOnAvailablePins() {
        Fragment available = openPins("DW10062", "availablepins");
        ListView list = available.getView().findViewById(R.id.listDetails);
        await(() -> list.getAdapter() != null);

        List<String> shown = rows(list, R.id.lblUserID, R.id.lblPlanName, R.id.lblPaidStatus);
        // Only part of the list is checked, because shown may hold more seeded pins than these
        // two.
        assertTrue(shown.toString(), shown.contains("P7605|Silver|Yes"));
        assertTrue(shown.toString(), shown.contains("P8621|Gold|No"));
        // P7641 shows up as a used pin in the tests below, so it must not appear among the
        // available ones.
        assertFalse(shown.toString(), shown.stream().anyMatch(r -> r.startsWith("P7641|")));
    }

    @Test
    public void turningThePhoneWhileAvailablePinsLoadDoesNotCrash() {
        HomePage2 home = openHome("DW10062");
        // Waiting for the home screen's own loading dialog to close makes the latest-dialog check
        // below see the Pins screen's dialog.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the pins' request waits behind this step until the phone has turned
        CountDownLatch turned = new CountDownLatch(1);
        // AsyncTask's serial executor runs one task at a time, so this blocking task keeps the
        // pins request queued until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                turned.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        home.findViewById(R.id.menu).performClick();
        home.findViewById(R.id.ly_drw_pins).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The activity is recreated while the request is still held, so its result comes back
        // after the first activity is gone; the test passes as long as nothing throws.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        turned.countDown();
        // the pins' result arrives once the request queue has moved past it
        CountDownLatch done = new CountDownLatch(1);
        // Queued after the pins request, this task can only run once that request has left the
        // serial queue; the idle that follows delivers what it posted.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        await(() -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usedPinsTabListsYesterdayAndToday() {
        Fragment used = openPins("DW10062", "usedpins");
        View v = used.getView();
        ListView list = v.findViewById(R.id.listDetails);
        await(() -> list.getAdapter() != null);

        // The default range of yesterday to today holds exactly these three used pins, in this
        // order.
        assertEquals(List.of("P7639|DW10061|Gaurav Mathur|" + day(1), "P7640|DW10062|Rekha Choudhary|" + day(1),
                "P7641|DW10061|Gaurav Mathur|" + day(0)), rows(list, USED_ROW));
        assertEquals(day(1) + " - " + day(0), text(v, R.id.txtFrom));
        assertEquals("Page 1 of 1", text(v, R.id.txtPageNo));
        assertEquals("Records - 3", text(v, R.id.txtTotalMembers));
        // Three records at page size 10 make one page, matching "Page 1 of 1" above.
        assertEquals("Page Size - 10", text(v, R.id.txtPageSize));
    }

    @Test
    public void settingsPanelReloadsChosenRangeAndPage() {
        Fragment used = openPins("DW10062", "usedpins");
        View v = used.getView();
        ListView list = v.findViewById(R.id.listDetails);
        await(() -> list.getAdapter() != null);

        v.findViewById(R.id.txtChange).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        Spinner pageNo = settings.findViewById(R.id.spnPageNo), pageSize = settings.findViewById(R.id.spnPageSize);
        // Moving the start back 90 days widens the range to 11 records (checked below); at page
        // size 10 that is two pages, so the page spinner offers "1" and "2".
        pickDate(settings.findViewById(R.id.txtFromDate), 90);
        assertEquals(day(90), text(settings.getWindow().getDecorView(), R.id.txtFromDate));
        await(() -> items(pageNo).equals(List.of("1", "2")));
        // Page 2 holds 11 - 10 = 1 row, which is the condition the wait below looks for.
        pageNo.setSelection(1);
        settings.findViewById(R.id.btnOK).performClick();
        await(() -> text(v, R.id.txtPageNo).equals("Page 2 of 2") && rows(list, USED_ROW).size() == 1);

        assertFalse(settings.isShowing());
        assertEquals(List.of("P7641|DW10061|Gaurav Mathur|" + day(0)), rows(list, USED_ROW));
        assertEquals(day(90) + " - " + day(0), text(v, R.id.txtFrom));
        assertEquals("Records - 11", text(v, R.id.txtTotalMembers));

        // The earlier settings reference is used again, so this expects the same dialog to be
        // shown again rather than a new one.
        v.findViewById(R.id.txtChange).performClick();
        pickDate(settings.findViewById(R.id.txtUptoDate), 30);
        // The second page-size item is 20; the six records in the 90-to-30-day range fit on one
        // page, so the page spinner shrinks to "1".
        pageSize.setSelection(1);
        await(() -> items(pageNo).equals(List.of("1")));
        settings.findViewById(R.id.btnOK).performClick();
        await(() -> text(v, R.id.txtPageSize).equals("Page Size - 20") && rows(list, USED_ROW).size() == 6);
        assertEquals("Page 1 of 1", text(v, R.id.txtPageNo));
        assertEquals("Records - 6", text(v, R.id.txtTotalMembers));
        // The first row is a pin used 79 days ago, which lies inside the 90-to-30-day range.
        assertEquals("P7631|DW10062|Rekha Choudhary|" + day(79), rows(list, USED_ROW).get(0));
    }

    @Test
    public void rangeWithoutUsedPinsEmptiesPageSpinnerAndList() {
        Fragment used = openPins("DW10062", "usedpins");
        View v = used.getView();
        ListView list = v.findViewById(R.id.listDetails);
        // Waiting for the three default rows makes sure the first load is done before the range
        // changes.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        v.findViewById(R.id.txtChange).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        Spinner pageNo = settings.findViewById(R.id.spnPageNo);
        pickDate(settings.findViewById(R.id.txtFromDate), 9);
        pickDate(settings.findViewById(R.id.txtUptoDate), 2);
        // A range with no used pins empties the page spinner before OK is pressed.
        await(() -> items(pageNo).isEmpty());
        settings.findViewById(R.id.btnOK).performClick();
        await(() -> text(v, R.id.txtTotalMembers).equals("Records - 0"));
        assertEquals(day(9) + " - " + day(2), text(v, R.id.txtFrom));
        // Zero records give zero pages, and the label shows both as 0.
        assertEquals("Page 0 of 0", text(v, R.id.txtPageNo));
        assertEquals(0, list.getAdapter().getCount());
    }
}
