/*
 * Robolectric tests for a member's own screens: the members dashboard, the profile section list
 * and its detail screens, and the photo upload reached from the home screen. Each test sets the
 * member on the application object or opens home through TestSupport, then clicks through and
 * waits with loaded(), which holds once no ProgressDialog is showing. openSection builds the list
 * activity, clicks a row and builds the detail activity from the intent that was started, so each
 * call gives a new screen that reads the member's values again. confirm presses OK and answers the
 * "Are you sure?" alert that follows. VALUES and EDITS pair each shown value with its edit field
 * by index.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.openHome;
import static solnelia.com.msdreamapp.TestSupport.withServiceDown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The member's own data: members dashboard, profile sections and photo upload (DW10081, DW10082 of the seed). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Index i here and in EDITS refer to the same field, so shown can read a value from either its
     * label or its edit field.
     */
    private static final int[] VALUES = {R.id.txtValue1, R.id.txtValue2, R.id.txtValue3, R.id.txtValue4};
    private static final int[] EDITS = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};

    @Test
    public void membersDashboardShowsFiguresAndMenuOpensScreens() {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10081");
        // setup() takes the activity through create, start and resume, which starts its calls for
        // the dashboard figures.
        MembersDashboardActivity dash = Robolectric.buildActivity(MembersDashboardActivity.class).setup().get();
        // The figures are read only after every progress dialog has closed.
        await(ProfileJobsTest::loaded);
        assertEquals("DW10081", text(dash, R.id.txtDashUserID));
        assertEquals("Arjun Chauhan", text(dash, R.id.txtDashMemberName));
        assertEquals("10000", text(dash, R.id.txtDashCapping));
        // team: L DW10082 (joined before this month), R DW10083 (joined today)
        assertEquals("1 1 0 1 1 0", text(dash, R.id.txtDashTotalLeft) + " " + text(dash, R.id.txtDashTotalRight) + " "
                + text(dash, R.id.txtDashMonthLeft) + " " + text(dash, R.id.txtDashMonthRight) + " "
                + text(dash, R.id.txtDashCFLeft) + " " + text(dash, R.id.txtDashCFRight));

        // Each menu item is checked by the activity class that its click starts.
        assertEquals(ProfileListActivity.class.getName(), menu(dash, R.id.mnumyProfile));
        assertEquals(SettingsActivity.class.getName(), menu(dash, R.id.mnuChangePassword));
        assertEquals(login.class.getName(), menu(dash, R.id.logout));
    }

    @Test
    public void membersDashboardShowsTheErrorWhenItsCallsFail() {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10081");
        // While the service is down the dashboard still finishes loading, but its name and count
        // labels stay empty.
        TestSupport.withServiceDown(() -> {
            MembersDashboardActivity dash = Robolectric.buildActivity(MembersDashboardActivity.class).setup().get();
            await(ProfileJobsTest::loaded);
            assertEquals("", text(dash, R.id.txtDashMemberName));
            assertEquals("", text(dash, R.id.txtDashTotalLeft));
        });
        // The error alert is read after the block, and it must be the most recent alert the
        // dashboard showed.
        assertEquals("Error while getting data.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void profileSectionsShowAndUpdateTheMembersValues() {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10082");
        ListView list = sectionList();
        assertEquals(4, list.getCount());
        // Each row holds a section's title followed by its four shown values, in list order.
        String[][] sections = {
                {"Basic Details", "Lalita Chauhan", "Bhanwar Singh", "12/04/1990", "9829082082"},
                {"Locality Details", "9 Tonk Road", "Jaipur", "Rajasthan", "302015"},
                {"Account Details", "30082082082", "State Bank of India", "Tonk Road", "SBIN0008208"},
                {"Other Details", "Arjun Chauhan", "05/02/1986", "Husband", ""}};
        // the value changed in each section: which field, and to what
        int[] field = {1, 3, 0, 3};
        // change[s] is typed into EDITS[field[s]]; for example, section 1 changes its fourth value
        // from 302015 to 302016.
        String[] change = {"Bhanwar Lal Singh", "302016", "30082082099", "LMNPC8208K"};

        for (int s = 0; s < 4; s++) {
            assertEquals(sections[s][0], list.getItemAtPosition(s).toString());
            Activity detail = openSection(s);
            assertEquals(sections[s][0], text(detail, R.id.tvTitle));
            // shown reads the label, or the edit field when the label is hidden, so a value counts
            // as displayed either way.
            for (int i = 0; i < 4; i++) assertEquals(sections[s][i + 1], shown(detail, i));

            detail.findViewById(R.id.btnChange).performClick();
            EditText edit = detail.findViewById(EDITS[field[s]]);
            assertEquals(View.VISIBLE, edit.getVisibility());
            edit.setText(change[s]);
            confirm(detail, DialogInterface.BUTTON_POSITIVE);
            // The label shows the new value as soon as the change is confirmed; the wait below
            // then lets the save call finish.
            assertEquals(change[s], text(detail, VALUES[field[s]]));
            await(ProfileJobsTest::loaded);

            // A newly built screen reads the values again, so this checks that the change was
            // saved; sections is updated first so the loop expects the new value.
            Activity again = openSection(s);
            sections[s][field[s] + 1] = change[s];
            for (int i = 0; i < 4; i++) assertEquals(sections[s][i + 1], shown(again, i));
        }

        // The account number changed in section 2 must show up as the first row of the
        // update-account history, with status Pending.
        HomePage2 home = openHome("DW10082");
        home.findViewById(R.id.ly_updateaccounthistory).performClick();
        await(() -> home.findViewById(R.id.listDetails) != null
                && ((ListView) home.findViewById(R.id.listDetails)).getAdapter() != null);
        ListView history = home.findViewById(R.id.listDetails);
        View newest = history.getAdapter().getView(0, null, history);
        assertEquals("30082082099", ((TextView) newest.findViewById(R.id.acno)).getText().toString());
        assertEquals("Pending", ((TextView) newest.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void cancelOrNoKeepsTheValueAndAFullPanStaysFixed() {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10082");
        Activity detail = openSection(1);
        String city = text(detail, R.id.txtValue2);
        detail.findViewById(R.id.btnChange).performClick();
        ((EditText) detail.findViewById(R.id.et2)).setText("Kota");
        detail.findViewById(R.id.btnCancel).performClick();
        // Cancel hides the edit field again and leaves the shown value as it was, even though
        // "Kota" was typed.
        assertEquals(View.GONE, detail.findViewById(R.id.et2).getVisibility());
        assertEquals(city, shown(detail, 1));
        detail.findViewById(R.id.btnChange).performClick();
        // Answering no to the confirmation saves nothing, as the newly opened section shows.
        confirm(detail, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(city, shown(openSection(1), 1));

        // DW10001's PAN has its full 10 characters
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10001");
        Activity other = openSection(3);
        other.findViewById(R.id.btnChange).performClick();
        // Editing a member whose PAN is full opens the first field but keeps the PAN's edit field
        // hidden, leaving the stored PAN shown.
        assertEquals(View.VISIBLE, other.findViewById(R.id.et1).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.et4).getVisibility());
        assertEquals("ABCPK1234F", text(other, R.id.txtValue4));
    }

    @Test
    public void aChangeNotSavedIsToldAndASavedOneStaysShown() {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID("DW10081");
        Activity detail = openSection(1);
        // The pin code before any change; a failed save must leave it in place.
        String pin = text(detail, R.id.txtValue4);
        detail.findViewById(R.id.btnChange).performClick();
        ((EditText) detail.findViewById(R.id.et4)).setText("302081");
        withServiceDown(() -> {
            confirm(detail, DialogInterface.BUTTON_POSITIVE);
            // With the service down, the save ends in this message rather than a change.
            await(() -> ChangePasswordJobsTest.latestMessage().equals("Error while saving the details, retry again"));
        });
        assertEquals(pin, text(detail, R.id.txtValue4));

        // The same change is made again with the service up, and this time it is saved.
        detail.findViewById(R.id.btnChange).performClick();
        ((EditText) detail.findViewById(R.id.et4)).setText("302081");
        confirm(detail, DialogInterface.BUTTON_POSITIVE);
        await(ProfileJobsTest::loaded);
        // opened again while the service is out of reach: the values last read are the saved ones
        withServiceDown(() -> assertEquals("302081", text(openSection(1), R.id.txtValue4)));
    }

    @Test
    public void personalInfoManagerHasTheValuesOnceMade() throws Exception {
        // The constructor alone fills sName from the service for the given member.
        assertEquals("Lalita Chauhan", new PersonalInfoManager("DW10082").sName);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPictureIsKeptShownAndUploaded() throws Exception {
        HomePage2 home = openHome("DW10081");
        home.findViewById(R.id.ly_uploadimage).performClick();
        await(() -> home.findViewById(R.id.btnCapturePicture) != null);
        home.findViewById(R.id.btnCapturePicture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // A 64x48 blue bitmap is returned in the "data" extra, which is how a camera capture hands
        // back its thumbnail.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ImageView preview = home.findViewById(R.id.imgPreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // assertSame shows the preview shows the very bitmap returned by the camera, not a copy.
        assertSame(picture, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // Exactly one file must have been written to the app's external pictures directory under
        // Config.IMAGE_DIRECTORY_NAME.
        File[] kept = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                Config.IMAGE_DIRECTORY_NAME).listFiles();
        assertEquals(1, kept.length);

        home.findViewById(R.id.btnUpload).performClick();
        await(() -> text(home, R.id.txtResponse).length() > 0);
        assertEquals("File uploaded successfully for DW10081", text(home, R.id.txtResponse));
        File arrived = new File("target/standin-uploads/DW10081_" + kept[0].getName());
        // Comparing bytes shows the upload sent the kept file unchanged, and not merely a file
        // with the expected name.
        assertArrayEquals(Files.readAllBytes(kept[0].toPath()), Files.readAllBytes(arrived.toPath()));
    }

    /** The list of sections, as ProfileListActivity shows it. */
    private static ListView sectionList() {
        ProfileListActivity list = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        // The list lives in a support ListFragment with id profile_list, so the support fragment
        // manager is used.
        return ((ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.profile_list)).getListView();
    }

    /** Taps a section in the list and opens the detail screen it starts, once the member's values are in. */
    private static Activity openSection(int position) {
        ListView list = sectionList();
        // A null view is passed, so the position is used as the item id as well.
        list.performItemClick(null, position, position);
        // Robolectric does not launch started activities itself, so the detail screen is built
        // here from the intent the click recorded.
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(ProfileDetailActivity.class, next).setup().get();
        await(ProfileJobsTest::loaded);
        return detail;
    }

    /** A value as the section shows it: in its text, or in its edit field where the text is hidden. */
    private static String shown(Activity detail, int i) {
        View value = detail.findViewById(VALUES[i]);
        // A hidden label means the field is being edited, so its value is read from the edit
        // field.
        return text(detail, value.getVisibility() == View.VISIBLE ? VALUES[i] : EDITS[i]);
    }

    private static void confirm(Activity detail, int button) {
        detail.findViewById(R.id.btnOK).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", so the test fails on the assertion
        // instead of with a NullPointerException.
        assertEquals("Are you sure?", String.valueOf(shadowOf(sure).getMessage()));
        sure.getButton(button).performClick();
        // Idling runs whatever the button click posted, including the save it starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No progress dialog is showing: the screen's calls to the stand-in are done. */
    private static boolean loaded() {
        // Dismissed dialogs stay in the shown list, so isShowing picks out the ones still open.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
        return true;
    }

    private static String menu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        // The menu click must have started an activity; its class name is read from that intent.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
