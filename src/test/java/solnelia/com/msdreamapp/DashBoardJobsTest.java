/*
 * Robolectric tests of the dashboard the home screen opens, checked against seeded team data.
 * dashboard opens the home screen for a member and waits until the membership caption is filled,
 * taken as the sign that the figures have loaded; text reads any TextView inside it. The tests
 * check the figures for one member, the caption of active and inactive members, the activation
 * payment page the inactive caption opens and its failure path, and that the figures still load
 * after the activity is rebuilt from saved state without the id in GlobalClass.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.PurchasePinJobsTest.pressBack;
import static solnelia.com.msdreamapp.PurchasePinJobsTest.shown;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.openHome;
import static solnelia.com.msdreamapp.TestSupport.withServiceDown;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Dashboard: the team figures of the member who opens the home screen (seed branch DW10051). */
@RunWith(RobolectricTestRunner.class)
public class DashBoardJobsTest {

    /**
     * Returns the text of the TextView with the given id; a missing id throws a
     * NullPointerException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dashboard the home screen opens first, once its figures have loaded. */
    static View dashboard(String userId) {
        HomePage2 home = openHome(userId);
        // The first fragment in content_frame is taken as the dashboard; its view has to exist
        // before the fields can be read.
        View dash = home.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        await(() -> text(dash, R.id.membershiptype).length() > 0);
        return dash;
    }

    @Test
    public void dashboardShowsTeamFiguresAndName() {
        // DW10052: left DW10053 (joined and active before this month, Silver) and DW10055 (joined and
        // active today, Diamond); right DW10054 (joined today, inactive); ledger 1800 generated, 600 paid.
        View dash = dashboard("DW10052");
        assertEquals("POOJA RATHORE", text(dash, R.id.Name_borrower1));
        assertEquals("Normal Member", text(dash, R.id.membershiptype));
        // Totals follow the seed in the comment above: left 2 counts DW10053 and DW10055, right 1
        // counts DW10054, and the monthly 1 and 1 count the two who joined today.
        assertEquals("2", text(dash, R.id.txtDashTotalLeft));
        assertEquals("1", text(dash, R.id.txtDashTotalRight));
        assertEquals("1", text(dash, R.id.txtDashMonthLeft));
        assertEquals("1", text(dash, R.id.txtDashMonthRight));
        assertEquals("1", text(dash, R.id.txtDashBonanzaLeft));
        assertEquals("0", text(dash, R.id.txtDashBonanzaRight));
        assertEquals("2", text(dash, R.id.txtDashLBonanzaLeft));
        assertEquals("0", text(dash, R.id.txtDashLBonanzaRight));
        assertEquals("1", text(dash, R.id.txtDashCFLeft));
        assertEquals("0", text(dash, R.id.txtDashCFRight));
        assertEquals("6000", text(dash, R.id.txtIVLeft));
        assertEquals("0", text(dash, R.id.txtIVRight));
        assertEquals("5000", text(dash, R.id.txtBIVLeft));
        assertEquals("0", text(dash, R.id.txtBIVRight));
        // Ledger amounts are shown with two decimals, so 1800 appears as "1800.00".
        assertEquals("1800.00", text(dash, R.id.txtDashTotalGenerated));
        assertEquals("600.00", text(dash, R.id.txtDashBalance));
    }

    @Test
    public void dashboardCaptionShowsRank_inactiveMembersCaptionOpensActivationPayment() {
        View active = dashboard("DW10051");
        assertEquals("Gold Star", text(active, R.id.membershiptype));
        // performClick returns false, showing that an active member's caption has no click
        // listener.
        assertFalse(active.findViewById(R.id.membershiptype).performClick());

        View inactive = dashboard("DW10054");
        assertEquals("Inactive Member, Activate Now!!)", text(inactive, R.id.membershiptype));
        inactive.findViewById(R.id.membershiptype).performClick();
        HomePage2 home = (HomePage2) inactive.getContext();
        // Waits until the shown fragment is a paymentview whose view exists, since the WebView
        // lives inside it.
        await(() -> shown(home) instanceof paymentview && shown(home).getView() != null);
        // The shadow records the last URL the WebView was told to load, without any real page
        // loading.
        String url = shadowOf((WebView) shown(home).getView().findViewById(R.id.paymentwebview)).getLastLoadedUrl();
        // the activation order of DW10054's plan 8 (Gold, 2500)
        assertTrue(url, url.matches("https://payments-portal\\.example/members/payment\\.aspx\\?order=ORD\\d+&amount=2500\\.00"));
        // Returns to the previous fragment so the home screen is left on the dashboard.
        pressBack(home);
    }

    @Test
    public void activationUrlFailureShowsTheErrorAndNoPaymentPage() {
        View inactive = dashboard("DW10054");
        HomePage2 home = (HomePage2) inactive.getContext();
        // The click happens while the service is down, and the wait ends at the first showing
        // alert that is not a progress dialog.
        withServiceDown(() -> {
            inactive.findViewById(R.id.membershiptype).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        });
        assertEquals("Error while getting data.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On failure no navigation happens and the dashboard is still the shown fragment.
        assertTrue(shown(home) instanceof DashBoard);
    }

    @Test
    public void dashboardKeepsTheMemberAfterProcessDeath() {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10052");
        ActivityController<HomePage2> before = Robolectric.buildActivity(HomePage2.class).setup();
        View first = before.get().getFragmentManager().findFragmentById(R.id.content_frame).getView();
        await(() -> text(first, R.id.membershiptype).length() > 0);
        Bundle state = new Bundle();
        // saveInstanceState runs the activity's onSaveInstanceState into the bundle, which the
        // rebuilt activity then receives.
        before.saveInstanceState(state);
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID(null); // a new process: the login is not in memory
        // setup(state) hands the saved bundle to onCreate; with the GlobalClass id cleared, the
        // dashboard has to recover the member without it.
        HomePage2 home = Robolectric.buildActivity(HomePage2.class).setup(state).get();
        View dash = home.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        await(() -> text(dash, R.id.membershiptype).length() > 0);
        // The matching ledger total shows the rebuilt dashboard loaded DW10052's figures.
        assertEquals("1800.00", text(dash, R.id.txtDashTotalGenerated));
    }
}
