/*
 * Exercises the home screen's shell: the header, the drawer opened by the menu button, and the
 * drawer entries that swap the fragment in `content_frame`. It also covers back navigation, the
 * logout question and behaviour with no network. `shown` reads the fragment now in `content_frame`
 * and `drawerOpen` asks the DrawerLayout about `left_drawer`. `slide` advances the main looper
 * while drawing frames so the drawer animation can finish. `open` chains these as menu, slide,
 * pick, slide, wait. Tests that go offline save the active NetworkInfo first so they can put it
 * back.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.openHome;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Home: the header, the drawer and its entries, back through the screens opened, and the logout question. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * This is the fragment last committed into `content_frame`. While a transaction is still
     * pending it is the old one, which is why the tests wait around it.
     */
    static Fragment shown(HomePage2 home) {
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static boolean drawerOpen(HomePage2 home) {
        return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(home.findViewById(R.id.left_drawer));
    }

    /** Lets the drawer slide: Robolectric draws no frames by itself, so frames are drawn here as time passes. */
    static void slide(HomePage2 home) {
        View root = home.getWindow().getDecorView();
        // One bitmap the size of the decor view is the target for every frame. The view must
        // already have a size, since `createBitmap` refuses a zero width or height.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Three steps of 400 ms, 1200 ms in all, each followed by a draw so that frame's animation
        // work runs. The final idle flushes whatever the last frame posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            root.draw(frame);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer with the menu button and picks an entry; waits for the entry's screen. */
    static void open(HomePage2 home, int entry, Class<? extends Fragment> screen) {
        // The order matters: the entry is clicked only after the drawer has slid open, and the
        // screen check waits until the closing slide is done.
        home.findViewById(R.id.menu).performClick();
        slide(home);
        home.findViewById(entry).performClick();
        slide(home);
        await(() -> screen.isInstance(shown(home)));
        // The drawer must have closed by itself after the pick.
        assertFalse(drawerOpen(home));
    }

    @Test
    public void homeShowsMemberAndDashboardFirst_menuOpensAndClosesDrawer() {
        HomePage2 home = openHome("DW10051");
        assertEquals("DW10051", ((TextView) home.findViewById(R.id.tv_UserName)).getText().toString());
        assertEquals("DEEPAK RATHORE", ((TextView) home.findViewById(R.id.tv_Name)).getText().toString());
        assertTrue(shown(home) instanceof DashBoard);

        assertFalse(drawerOpen(home));
        home.findViewById(R.id.menu).performClick();
        slide(home);
        assertTrue(drawerOpen(home));
        home.findViewById(R.id.menu).performClick();
        slide(home);
        assertFalse(drawerOpen(home));
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        HomePage2 home = openHome("DW10001");
        // `entries` and `screens` are parallel arrays: entry i must open screen i, so both must
        // change together. The last entry, the account summary, leads to DashBoard.
        int[] entries = {R.id.ly_uploadimage, R.id.ly_drw_imps_payment, R.id.ly_drw_imps_payment_history,
                R.id.ly_updateaccounthistory, R.id.ly_tree_view, R.id.ly_drw_btn_change_pass, R.id.ly_downline,
                R.id.ly_drw_pins, R.id.ly_drw_pintransfer, R.id.ly_drw_purchasepin, R.id.ly_drw_recharge,
                R.id.ly_drw_rechargehistory, R.id.ly_drw_account, R.id.ly_drw_binarypayout, R.id.ly_drw_payoutSummary,
                R.id.ly_drw_salary_history, R.id.ly_accnt_summery};
        Class<?>[] screens = {ProfilePhoto.class, IMPSPayment.class, impspaymenthistory.class,
                updateaccounthistory.class, TreeView.class, changepassword.class, Downline.class,
                pins.class, transferpins_wrapper.class, purchasepin.class, recharge.class,
                rechargehistory.class, account_wrapper.class, binarypayout.class, frmBusinessSummary.class,
                salaryhistory.class, DashBoard.class};
        for (int i = 0; i < entries.length; i++) {
            // `asSubclass` throws ClassCastException if a listed screen is not a Fragment.
            open(home, entries[i], screens[i].asSubclass(Fragment.class));
        }
    }

    @Test
    public void backReturnsThroughScreensOpened_thenOpensDrawer() {
        HomePage2 home = openHome("DW10051");
        open(home, R.id.ly_tree_view, TreeView.class);
        open(home, R.id.ly_drw_salary_history, salaryhistory.class);
        open(home, R.id.ly_downline, Downline.class);
        // Opening the same entry again adds nothing to go back through. The three backs below
        // reach salaryhistory, then TreeView, then DashBoard.
        open(home, R.id.ly_downline, Downline.class); // the screen on top again: nothing more to go back through

        home.onBackPressed();
        await(() -> shown(home) instanceof salaryhistory);
        home.onBackPressed();
        await(() -> shown(home) instanceof TreeView);
        home.onBackPressed();
        await(() -> shown(home) instanceof DashBoard);
        assertFalse(drawerOpen(home));
        // On the dashboard, back no longer changes the screen; it opens the drawer instead.
        home.onBackPressed();
        slide(home);
        assertTrue(drawerOpen(home));
        assertTrue(shown(home) instanceof DashBoard);
    }

    @Test
    public void signOutAndLogoutAsk_noKeepsMemberIn() {
        HomePage2 home = openHome("DW10051");
        home.findViewById(R.id.btn_signout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(ask).getMessage().toString());
        // The negative button answers no. The activity must stay alive and the dialog must close.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !ask.isShowing());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.menu).performClick();
        slide(home);
        // The same question comes from the drawer's logout entry. After no, the drawer is closed
        // as well.
        home.findViewById(R.id.ly_drw_logout).performClick();
        AlertDialog ask2 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(ask2).getMessage().toString());
        ask2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        slide(home);
        assertFalse(ask2.isShowing());
        assertFalse(drawerOpen(home));
        assertFalse(home.isFinishing());
    }

    @Test
    public void startedOffline_backOpensDrawer_onlineAgainEntriesOpenTheirScreensAndBackTheDashboard() {
        // A home screen for another member is built first, so the process already holds that
        // member's state. The user id is then switched before the home under test is built.
        openHome("DW10052"); // an earlier member in the same process
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10051");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored later. Setting it to null makes the device look
        // offline while the activity starts.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomePage2 home = Robolectric.buildActivity(HomePage2.class).setup().get();
        assertEquals("You don't have internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Starting offline shows the no-internet alert, and back then opens the drawer.
        home.onBackPressed();
        slide(home);
        assertTrue(drawerOpen(home));

        // Back online, a drawer entry works again without restarting the activity.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.findViewById(R.id.ly_downline).performClick();
        slide(home);
        await(() -> shown(home) instanceof Downline);
        assertFalse(drawerOpen(home));
        home.onBackPressed();
        // The DashBoard view exists only after the transaction, and its text only after its load.
        // All three conditions are waited for before the membership type is read.
        await(() -> shown(home) instanceof DashBoard && shown(home).getView() != null
                && DashBoardJobsTest.text(shown(home).getView(), R.id.membershiptype).length() > 0);
        assertEquals("Gold Star", DashBoardJobsTest.text(shown(home).getView(), R.id.membershiptype));
    }

    @Test
    public void offlineMenuAndBackOnlyShowNoInternet() {
        HomePage2 home = openHome("DW10051");
        open(home, R.id.ly_downline, Downline.class);
        await(() -> ((ListView) shown(home).getView().findViewById(R.id.lstView)).getAdapter() != null);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Offline from here: the menu and back should only raise the no-internet alert.
        network.setActiveNetworkInfo(null);

        home.findViewById(R.id.menu).performClick();
        slide(home);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You don't have internet connection.", shadowOf(alert).getMessage().toString());
        assertFalse(drawerOpen(home));
        home.onBackPressed();
        // Back raises a new alert, a different dialog object, and does not leave the downline
        // screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != alert);
        assertTrue(shown(home) instanceof Downline);

        network.setActiveNetworkInfo(online);
        // Once online again, back goes to the dashboard.
        home.onBackPressed();
        await(() -> shown(home) instanceof DashBoard);
    }
}
