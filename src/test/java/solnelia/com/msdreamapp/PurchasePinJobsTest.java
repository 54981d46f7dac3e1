/*
 * Tests that go from the purchase-pin fragment, opened from the home drawer, to the payment
 * fragment, and cover the back-press question it asks. openPayment types a quantity, presses the
 * button and waits for the payment fragment's view; pressBack checks the cancel question and
 * returns the alert for the test to answer. shown reads whatever fragment currently fills the
 * content frame, so each check sees the screen that replaced it last.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.openHome;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Purchase pin: a quantity opens the payment page that the service answers; back from it asks before cancelling. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePinJobsTest {

    static Fragment shown(HomePage2 home) {
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens Purchase Pin from the drawer, asks for the quantity and waits for the payment page. */
    static HomePage2 openPayment(String userId, String qty) {
        HomePage2 home = openHome(userId);
        home.findViewById(R.id.menu).performClick();
        home.findViewById(R.id.ly_drw_purchasepin).performClick();
        // The quantity field is looked up only once the drawer click has put the purchase fragment
        // in the frame.
        await(() -> shown(home) instanceof purchasepin);
        ((EditText) shown(home).getView().findViewById(R.id.txtAcNo)).setText(qty);
        shown(home).getView().findViewById(R.id.btn_upload).performClick();
        // Both the payment fragment and its view must exist, since tests read the web view from it
        // straight away.
        await(() -> shown(home) instanceof paymentview && shown(home).getView() != null);
        return home;
    }

    static AlertDialog pressBack(HomePage2 home) {
        home.onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want cancel transaction?", shadowOf(question).getMessage().toString());
        return question;
    }

    @Test
    public void quantityOpensPaymentPage_backYesReturnsToPurchase() {
        HomePage2 home = openPayment("DW10062", "3");
        WebView page = shown(home).getView().findViewById(R.id.paymentwebview);
        String url = shadowOf(page).getLastLoadedUrl();
        // 3 pins of plan 9 (Diamond, 5000 each)
        assertTrue(url, url.matches("https://payments-portal\\.example/members/payment\\.aspx\\?order=ORD\\d+&amount=15000\\.00"));

        // Answering yes cancels and brings back the purchase fragment asynchronously, hence the
        // wait.
        pressBack(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shown(home) instanceof purchasepin);
    }

    @Test
    public void portalReturnWhileOfflineKeepsThePaymentPage() {
        HomePage2 home = openPayment("DW10062", "1");
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app counts as offline; the old network info is kept so it can
        // be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebView page = shown(home).getView().findViewById(R.id.paymentwebview);
        // The web view client's override is called directly with the portal's return page, as a
        // navigation in the page would do.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://payments-portal.example/members/default.aspx");
        assertEquals("You don't have internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The network is restored so that going back can cancel as usual.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        pressBack(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shown(home) instanceof purchasepin);
    }

    @Test
    public void backNoStaysOnPaymentPage() {
        HomePage2 home = openPayment("DW10062", "1");
        Fragment payment = shown(home);

        AlertDialog question = pressBack(home);
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment instance must still be in the frame after the user answers no.
        assertEquals(payment, shown(home));
        // Back must ask again; the assertion inside pressBack is the check.
        pressBack(home);
    }
}
