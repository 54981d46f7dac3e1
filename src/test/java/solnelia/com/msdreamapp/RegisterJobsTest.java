/*
 * Tests for the registration activity reached from the login screen. openForm checks that the
 * new-user button starts register, builds it from that intent and waits for the plan spinner to
 * fill. sponsor sets the sponsor id and moves focus away, which is when the form is seen to look
 * up the sponsor. upliner types its id as key events so the form's key handling runs. Lookups and
 * registration finish asynchronously, so tests wait on label text, colours or dialogs;
 * awaitMessage and homeName come from LoginJobsTest.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.LoginJobsTest.awaitMessage;
import static solnelia.com.msdreamapp.LoginJobsTest.homeName;
import static solnelia.com.msdreamapp.TestSupport.await;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * New-member registration from the login screen, in the seed's own branch DW10041 > L DW10042 (L DW10043, R DW10044):
 * only DW10041's right side is free, and only the registration test fills it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /** Opens the registration form the way the login screen's new-user button does, once its plans have loaded. */
    static register openForm() {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        screen.findViewById(R.id.btn_new_user).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The form must be started by this button, and is then built from the same intent.
        assertEquals(register.class.getName(), next.getComponent().getClassName());
        register form = Robolectric.buildActivity(register.class, next).setup().get();
        // The plans load asynchronously; a non-empty spinner means the form's start-up call has
        // returned.
        await(() -> ((Spinner) form.findViewById(R.id.spnPlans)).getCount() > 0);
        return form;
    }

    /** Types the sponsor id and leaves the field, as a user moving on to the upliner. */
    static void sponsor(register form, String id) {
        EditText field = form.findViewById(R.id.txtRegSPID);
        field.requestFocus();
        field.setText(id);
        // Moving focus to the upliner field is the step after which the tests expect the sponsor's
        // name or error.
        form.findViewById(R.id.txtRegUID).requestFocus();
    }

    /** Types the upliner id key by key. */
    static void upliner(register form, String id) {
        EditText field = form.findViewById(R.id.txtRegUID);
        // The field is cleared first so typing again replaces the old id instead of adding to it.
        field.setText("");
        field.requestFocus();
        for (char c : id.toCharArray()) {
            // Maps a digit to its key code, so '4' becomes KEYCODE_0 + 4, which is KEYCODE_4; only
            // digits map correctly.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    static TextView label(register form, int id) {
        return form.findViewById(id);
    }

    @Test
    public void registeredMemberLogsIn() {
        register form = openForm();
        Spinner plans = form.findViewById(R.id.spnPlans);
        assertEquals(3, plans.getCount());
        assertEquals("Silver", plans.getItemAtPosition(0).toString());
        assertEquals("Gold", plans.getItemAtPosition(1).toString());
        assertEquals("Diamond", plans.getItemAtPosition(2).toString());

        sponsor(form, "10041");
        await(() -> label(form, R.id.lblSponsorName).getText().toString().equals("Harish Chandra"));
        assertEquals(Color.GREEN, label(form, R.id.lblSponsorName).getCurrentTextColor());
        upliner(form, "10041");
        // The side choice only appears once the upliner is accepted.
        await(() -> form.findViewById(R.id.rgSide).getVisibility() == View.VISIBLE);
        assertEquals("Harish Chandra", label(form, R.id.lblUplinerName).getText().toString());
        RadioButton left = form.findViewById(R.id.rbLeft), right = form.findViewById(R.id.rbRight);
        assertFalse(left.isEnabled());
        // The left side is taken, so left is disabled and right is enabled and already checked.
        assertTrue(right.isEnabled() && right.isChecked());

        // Position 1 is Gold, as checked above.
        plans.setSelection(1);
        ((EditText) form.findViewById(R.id.txtRegName)).setText("Gopal Sharma");
        ((EditText) form.findViewById(R.id.txtRegCity)).setText("Alwar");
        ((EditText) form.findViewById(R.id.txtRegMobile)).setText("9829041099");
        form.findViewById(R.id.btn_register).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lblNewUserID) != null);
        Dialog welcome = ShadowDialog.getLatestDialog();
        String id = ((TextView) welcome.findViewById(R.id.lblNewUserID)).getText().toString();
        String password = ((TextView) welcome.findViewById(R.id.lblNewUserPassword)).getText().toString();
        // A new id is DW followed by five digits; substring(2) below drops the DW, the form the
        // login takes.
        assertTrue(id, id.matches("DW\\d{5}"));
        assertFalse(password.isEmpty());
        assertEquals("9829041099", ((TextView) welcome.findViewById(R.id.lblNewUserMobile)).getText().toString());

        // Closing the welcome dialog also clears the form, as the empty name shows.
        welcome.findViewById(R.id.btnOK).performClick();
        assertFalse(welcome.isShowing());
        assertEquals("", ((EditText) form.findViewById(R.id.txtRegName)).getText().toString());

        // The new member can log in with the shown id and password, and home shows the name in
        // capitals.
        assertEquals("GOPAL SHARMA", homeName(LoginJobsTest.logIn(id.substring(2), password)));
    }

    @Test
    public void sponsorAndUplinerLookups() {
        register form = openForm();
        sponsor(form, "99999");
        // An unknown sponsor shows an error in red instead of a name.
        await(() -> label(form, R.id.lblSponsorName).getText().toString().equals("Wrong Sponsor ID"));
        assertEquals(Color.RED, label(form, R.id.lblSponsorName).getCurrentTextColor());
        upliner(form, "10041");
        // Typing an upliner while the sponsor is wrong gives this alert instead of a lookup.
        assertEquals("Sponsor ID should be correct", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        sponsor(form, "10041");
        await(() -> label(form, R.id.lblSponsorName).getCurrentTextColor() == Color.GREEN);
        // This upliner id is refused under this sponsor, and register stays disabled.
        upliner(form, "10001");
        await(() -> label(form, R.id.lblUplinerName).getText().toString().equals("Wrong Upliner ID"));
        assertFalse(form.findViewById(R.id.btn_register).isEnabled());

        upliner(form, "10042");
        // Both sides under this upliner are filled, so its name is shown but both sides and
        // register stay disabled.
        awaitMessage("No sides available for this SponsorID");
        assertEquals("Seema Yadav", label(form, R.id.lblUplinerName).getText().toString());
        assertFalse(form.findViewById(R.id.btn_register).isEnabled());
        assertFalse(((RadioButton) form.findViewById(R.id.rbLeft)).isEnabled());
        assertFalse(((RadioButton) form.findViewById(R.id.rbRight)).isEnabled());
    }

    @Test
    public void registeringBeforeASideOrWithTheServiceDownSaysSo() {
        register form = openForm();
        sponsor(form, "10041");
        await(() -> label(form, R.id.lblSponsorName).getCurrentTextColor() == Color.GREEN);
        ((EditText) form.findViewById(R.id.txtRegName)).setText("Gopal Sharma");
        ((EditText) form.findViewById(R.id.txtRegCity)).setText("Alwar");
        ((EditText) form.findViewById(R.id.txtRegMobile)).setText("9829041099");
        String failed = "An error occurred while registering member, please try after some time.";
        // Registering before any upliner and side are chosen ends in the general failure message.
        form.findViewById(R.id.btn_register).performClick();
        awaitMessage(failed);

        // Kept so the wait below can tell a new alert from this one, since both carry the same
        // message.
        AlertDialog noSide = ShadowAlertDialog.getLatestAlertDialog();
        upliner(form, "10043");
        await(() -> form.findViewById(R.id.rgSide).getVisibility() == View.VISIBLE);
        TestSupport.withServiceDown(() -> {
            form.findViewById(R.id.btn_register).performClick();
            // Waits until a different alert appears, since the message alone cannot tell the two
            // apart.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != noSide);
            awaitMessage(failed);
        });
    }

    @Test
    public void shortMobileOrEmptyNameSendsNothing() {
        register form = openForm();
        EditText name = form.findViewById(R.id.txtRegName), mobile = form.findViewById(R.id.txtRegMobile);
        ((EditText) form.findViewById(R.id.txtRegSPID)).setText("10041");
        ((EditText) form.findViewById(R.id.txtRegUID)).setText("10041");
        ((EditText) form.findViewById(R.id.txtRegCity)).setText("Alwar");

        name.setText("Gopal Sharma");
        // Nine digits are one too few; the mobile field turns red and nothing is sent.
        mobile.setText("982904109");
        form.findViewById(R.id.btn_register).performClick();
        assertEquals(Color.RED, mobile.getCurrentTextColor());

        name.setText("");
        mobile.setText("9829041099");
        form.findViewById(R.id.btn_register).performClick();
        // An empty name turns its field red in the same way.
        assertEquals(Color.RED, name.getCurrentTextColor());

        shadowOf(Looper.getMainLooper()).idle();
        // After idling no dialog has appeared at all, so neither click started a registration.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsNoInternetAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device stays offline for the whole test, including the login screen opened by
        // openForm.
        shadowOf(cm).setActiveNetworkInfo(null);

        register form = openForm();
        sponsor(form, "10041");
        // the login screen's and the form's alerts at start, then the alert again instead of the sponsor's name
        await(() -> ShadowDialog.getShownDialogs().size() == 3);
        for (Dialog alert : ShadowDialog.getShownDialogs()) {
            assertEquals("No Internet Connection", shadowOf((AlertDialog) alert).getTitle().toString());
        }
        // Offline, the sponsor lookup never runs, so its label stays empty.
        assertEquals("", label(form, R.id.lblSponsorName).getText().toString());
    }
}
