/*
 * Checks the MPIN screen. Each test builds the activity, sets the device id on its
 * TelephonyManager through the shadow, types an MPIN and presses login. The phone-state grant in
 * `@Before` runs before any screen is built. Success is judged by the name `homeName` reads and by
 * the user id stored in `GlobalClass`. Failures are judged by the alert text and by no activity
 * having been started.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.LoginJobsTest.awaitMessage;
import static solnelia.com.msdreamapp.LoginJobsTest.homeName;
import static solnelia.com.msdreamapp.TestSupport.await;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Express login (MPIN): a four-digit MPIN with this device's IMEI opens the home screen as that member. */
@RunWith(RobolectricTestRunner.class)
public class ExpressLoginJobsTest {

    static final String AMIT_IMEI = "356938035643809";

    /**
     * Runs before each test, so every screen built afterwards holds the phone-state permission.
     */
    @Before
    public void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens the MPIN screen on a device with that IMEI. */
    static MPIN onDevice(String imei) {
        MPIN screen = Robolectric.buildActivity(MPIN.class).setup().get();
        // The id is set on the screen's own TelephonyManager once the activity has been set up,
        // before any MPIN is entered.
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        return screen;
    }

    static void enter(MPIN screen, String mpin) {
        ((EditText) screen.findViewById(R.id.editText)).setText(mpin);
        screen.findViewById(R.id.btnlogin).performClick();
    }

    @Test
    public void mpinOnThisDeviceOpensHome() {
        MPIN screen = onDevice(AMIT_IMEI);
        enter(screen, "1234");

        assertEquals("AMIT VERMA", homeName(screen));
        assertEquals("DW10003", ((GlobalClass) RuntimeEnvironment.getApplication()).GetUserID());
    }

    @Test
    public void mpinMustBeFourDigitsAndMatchThisDevice() {
        MPIN screen = onDevice(AMIT_IMEI);
        enter(screen, "123");
        // Idling the main looper lets any posted work run. If there is still no dialog, a
        // three-digit MPIN was dropped before any call was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // A four-digit MPIN that does not match gets the refusal message.
        enter(screen, "4321");
        awaitMessage("Wrong MPIN for this device");

        // A second screen with another device id refuses the MPIN that worked on the first device.
        MPIN other = onDevice("490154203237518");
        enter(other, "1234");
        awaitMessage("Wrong MPIN for this device");
        // Neither screen may have started the home screen.
        assertNull(shadowOf(other).getNextStartedActivity());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offlineShowsNoInternetAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        MPIN screen = onDevice(AMIT_IMEI);
        enter(screen, "1234");
        // the alert at start, the progress dialog of the call, then the alert again instead of its answer
        await(() -> ShadowDialog.getShownDialogs().size() == 3);
        // Only indices 0 and 2 are cast. A ProgressDialog is itself an AlertDialog, so index 1
        // would cast as well, but it has no title to check.
        for (int i : new int[] {0, 2}) {
            assertEquals("No Internet Connection", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(i)).getTitle().toString());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
