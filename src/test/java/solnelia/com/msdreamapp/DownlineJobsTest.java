/*
 * Drives the downline screen through Robolectric: it opens the home screen for DW10052, picks the
 * downline drawer entry and waits for the list adapter. It then checks the three team rows and the
 * summary dialog that a tap on the first row brings up. `row` builds each row's text from a
 * freshly inflated adapter view. The last step turns the service off and checks that a second tap
 * ends in the error message rather than in a summary.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.openHome;
import static solnelia.com.msdreamapp.TestSupport.withServiceDown;
import static solnelia.com.msdreamapp.TreeViewJobsTest.label;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Downline: DW10052's team (DW10053, DW10054, DW10055) and a member's summary. */
@RunWith(RobolectricTestRunner.class)
public class DownlineJobsTest {

    /**
     * Asks the adapter for a new view with a null convertView, so each call inflates the row anew
     * rather than reading an on-screen child. The result is user id, name and city joined by
     * single spaces.
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.lblUserID)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText()
                + " " + ((TextView) row.findViewById(R.id.lblCity)).getText();
    }

    @Test
    public void downlineListsTeam_tapShowsMemberSummary() {
        HomePage2 home = openHome("DW10052");
        HomeJobsTest.open(home, R.id.ly_downline, Downline.class);
        ListView list = (ListView) HomeJobsTest.shown(home).getView().findViewById(R.id.lstView);
        // The adapter is set only once the team has loaded, so the count and the rows are read
        // after this wait.
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("DW10053 Kiran Bhati Jodhpur", row(list, 0));
        assertEquals("DW10054 Lokesh Purohit Bikaner", row(list, 1));
        assertEquals("DW10055 Manoj Saini Jodhpur", row(list, 2));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The summary dialog shows asynchronously. Waiting until its user-id field exists keeps
        // the test from reading an earlier dialog.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtTUserID) != null);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("DW10053", label(summary, R.id.txtTUserID));
        assertEquals("KIRAN BHATI", label(summary, R.id.txtTUserName));
        assertEquals("JODHPUR", label(summary, R.id.txtUserCity));
        assertEquals("Active From: 12/06/2024", label(summary, R.id.txtUserDOJ));
        // Each pair is the left value and the right value joined by a space, so "1 0" means 1 on
        // the left and 0 on the right.
        assertEquals("1 0", label(summary, R.id.txtTML) + " " + label(summary, R.id.txtTMR));
        assertEquals("0 0", label(summary, R.id.txtCFL) + " " + label(summary, R.id.txtCFR));
        assertEquals("1 0", label(summary, R.id.txtNL) + " " + label(summary, R.id.txtNR));
        assertEquals(R.drawable.user_check,
                shadowOf(((ImageView) summary.findViewById(R.id.imgActive)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, summary.findViewById(R.id.btnShowTree).getVisibility());

        // another member's details can't be had: an error, not the last member's summary
        withServiceDown(() -> {
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            await(() -> ChangePasswordJobsTest.latestMessage().equals("Error while getting data."));
        });
    }
}
