/*
 * Exercises two plain screens with Robolectric. The write-to-us screen answers a submit with a
 * "soon" alert and finishes on back. On the test spinner's autocomplete field, the entry picked
 * from its dropdown fills the field, and its id shows in a separate text view.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.await;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Write to us and the test spinner. */
@RunWith(RobolectricTestRunner.class)
public class WriteUsAndSpinnerJobsTest {

    @Test
    public void writeUsSubmitSaysSoonAndBackCloses() {
        write_us screen = Robolectric.buildActivity(write_us.class).setup().get();
        screen.findViewById(R.id.submit).performClick();
        AlertDialog soon = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(soon.isShowing());
        // String.valueOf turns the shadow's CharSequence message into plain text for the
        // comparison.
        assertEquals("This feature will be available soon.", String.valueOf(shadowOf(soon).getMessage()));

        screen.findViewById(R.id.back).performClick();
        // isFinishing turns true once finish() has been called, so the back tap is seen without
        // destroying the activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickedSpinnerEntryShowsItsId() {
        testSpinner screen = Robolectric.buildActivity(testSpinner.class).setup().get();
        AutoCompleteTextView entries = screen.findViewById(R.id.autoCompleteTextView);
        TextView shown = screen.findViewById(R.id.newTextView);

        // a tap on the field opens the whole list
        entries.performClick();
        // Row 1 holds "Type 2": its label fills the field, and its id, 5, appears in the text
        // view.
        pick(1);
        assertEquals("Type 2", entries.getText().toString());
        assertEquals("5", shown.getText().toString());

        // typing narrows the list to the matching entry
        entries.setText("Type 3");
        // Filtering runs off the main thread, hence the wait until the adapter holds only the
        // "Type 3" entry.
        await(() -> entries.getAdapter().getCount() == 1);
        entries.performClick();
        pick(0);
        // Row 0 of the narrowed list is "Type 3", whose id shows as 9.
        assertEquals("9", shown.getText().toString());
    }

    /** Taps a row of the dropdown list. */
    private static void pick(int position) {
        ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Builds the row view from the adapter and passes the position as both the position and
        // the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }
}
