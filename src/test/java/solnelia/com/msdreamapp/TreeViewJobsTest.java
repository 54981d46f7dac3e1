package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solnelia.com.msdreamapp.DashBoardJobsTest.text;
import static solnelia.com.msdreamapp.TestSupport.await;
import static solnelia.com.msdreamapp.TestSupport.openHome;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Tree view of DW10051's own seed tree: DW10051 > L DW10052 (L DW10053 (L DW10055), R DW10054), R free slot. */
@RunWith(RobolectricTestRunner.class)
public class TreeViewJobsTest {

    /**
     * Place labels in tree order: the top (11), its two children (21, 22), then the four
     * grandchildren (31 to 34). places() relies on this order.
     */
    static final int[] IDS = {R.id.txtUserID11, R.id.txtUserID21, R.id.txtUserID22, R.id.txtUserID31,
            R.id.txtUserID32, R.id.txtUserID33, R.id.txtUserID34};

    /** The ids shown in places 11, 21, 22, 31, 32, 33, 34. */
    static String places(View tree) {
        StringBuilder shown = new StringBuilder();
        // Joins the texts with single spaces and adds none before the first. For example, the tree
        // re-rooted on DW10052 reads "DW10052 DW10053 DW10054 DW10055 Join New Join New Join New".
        for (int id : IDS) shown.append(shown.length() == 0 ? "" : " ").append(text(tree, id));
        return shown.toString();
    }

    static int icon(View tree, int id) {
        // Gives the drawable resource id that Robolectric records for the ImageView, so tests
        // compare it with R.drawable constants instead of images.
        return shadowOf(((ImageView) tree.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static View openTree(String userId) {
        HomePage2 home = openHome(userId);
        HomeJobsTest.open(home, R.id.ly_tree_view, TreeView.class);
        View tree = HomeJobsTest.shown(home).getView();
        // The tree loads in the background, so the view is returned only once its top place shows
        // the member.
        waitForTree(tree, userId);
        return tree;
    }

    /** Waits until the tree shows the member at its top. */
    static void waitForTree(View tree, String top) {
        // await runs the main looper between checks and fails after 20 seconds if place 11 never
        // shows the id.
        await(() -> text(tree, R.id.txtUserID11).equals(top));
    }

    /** Taps a member's place; the summary dialog it opens. */
    static Dialog summary(View tree, int place) {
        tree.findViewById(place).performClick();
        // Takes the newest dialog Robolectric has recorded and asserts that it shows, so a tap
        // that opened nothing fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String label(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void treeShowsMemberTwoLevelsBelow_summaryShowTreeAndBack() {
        View tree = openTree("DW10051");
        assertTrue(places(tree).startsWith("DW10051 DW10052 "));
        assertEquals("DW10053 DW10054", text(tree, R.id.txtUserID31) + " " + text(tree, R.id.txtUserID32));
        assertEquals("DEEPAK", text(tree, R.id.txtName11));
        assertEquals("POOJA", text(tree, R.id.txtName21));
        assertEquals("KIRAN", text(tree, R.id.txtName31));
        // DW10053 shows the user_check icon and DW10054 user_delete. DW10054's summary below also
        // reads "Not Active" in place of a join date.
        assertEquals(R.drawable.user_check, icon(tree, R.id.img31));
        assertEquals(R.drawable.user_delete, icon(tree, R.id.img32));

        Dialog top = summary(tree, R.id.layout11);
        assertEquals("DW10051", label(top, R.id.txtTUserID));
        // The summary of the member already at the top offers no Show tree button.
        assertEquals(View.GONE, top.findViewById(R.id.btnShowTree).getVisibility());
        top.findViewById(R.id.btnOK).performClick();

        Dialog inactive = summary(tree, R.id.layout32);
        assertEquals("DW10054", label(inactive, R.id.txtTUserID));
        assertEquals("Not Active", label(inactive, R.id.txtUserDOJ));
        inactive.findViewById(R.id.btnOK).performClick();

        Dialog member = summary(tree, R.id.layout21);
        assertEquals("POOJA RATHORE", label(member, R.id.txtTUserName));
        assertEquals("BIKANER", label(member, R.id.txtUserCity));
        assertEquals("(Diamond) 07/03/2024", label(member, R.id.txtUserDOJ));
        // Each pair reads the left figure, then the right figure of one summary row. For example,
        // txtTML 2 and txtTMR 1 give "2 1".
        assertEquals("2 1", label(member, R.id.txtTML) + " " + label(member, R.id.txtTMR));
        assertEquals("1 0", label(member, R.id.txtCFL) + " " + label(member, R.id.txtCFR));
        assertEquals("1 1", label(member, R.id.txtNL) + " " + label(member, R.id.txtNR));
        // Show tree closes the dialog and re-roots on DW10052: DW10053 and DW10054 become its
        // children, DW10055 sits under DW10053, and the other three grandchild places read "Join
        // New".
        member.findViewById(R.id.btnShowTree).performClick();
        waitForTree(tree, "DW10052");
        assertFalse(member.isShowing());
        assertEquals("DW10052 DW10053 DW10054 DW10055 Join New Join New Join New", places(tree));

        tree.findViewById(R.id.btnBack).performClick();
        waitForTree(tree, "DW10051");
        // Once back at the tree first opened, Back is disabled.
        assertFalse(tree.findViewById(R.id.btnBack).isEnabled());
    }

    @Test
    public void searchByIdOrByNameReRootsTree() {
        View tree = openTree("DW10051");
        ((TextView) tree.findViewById(R.id.txtSearchByID)).setText("10053");
        // The bare number "10053" finds DW10053, so the typed id need not carry the DW prefix.
        tree.findViewById(R.id.btnSearch).performClick();
        waitForTree(tree, "DW10053");
        // A free slot under a present member reads "Join New", and a place under a free slot reads
        // "Blank". Here places 31 and 32 sit under DW10055, while 33 and 34 sit under the free
        // place 22.
        assertEquals("DW10053 DW10055 Join New Join New Join New Blank Blank", places(tree));

        ((TextView) tree.findViewById(R.id.txtSearchByID)).setText("");
        ((TextView) tree.findViewById(R.id.txtSearchByName)).setText("saini");
        // With the id box emptied, the lower-case "saini" matches "Manoj Saini". A name search
        // opens a list dialog instead of re-rooting, so the wait holds until that dialog shows.
        tree.findViewById(R.id.btnSearch).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lstView) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ListView found = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstView);
        assertEquals(1, found.getAdapter().getCount());
        // With no recycled view passed, getView builds the row as the list would, so its labels
        // can be read without laying the list out.
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("DW10055 Manoj Saini Jodhpur", ((TextView) row.findViewById(R.id.lblUserID)).getText() + " "
                + ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.lblCity)).getText());
        // Picking the row re-roots on DW10055, whose two child places are free, leaving all four
        // grandchild places Blank.
        found.performItemClick(row, 0, 0);
        waitForTree(tree, "DW10055");
        assertEquals("DW10055 Join New Join New Blank Blank Blank Blank", places(tree));
    }

    @Test
    public void joinNewRegistersMemberInThatSlot() {
        View tree = openTree("DW10051");
        assertEquals("Join New", text(tree, R.id.txtUserID22));
        // Both places under the free place 22 read Blank until a member fills it.
        assertEquals("Blank Blank", text(tree, R.id.txtUserID33) + " " + text(tree, R.id.txtUserID34));

        tree.findViewById(R.id.layout22).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        Spinner plans = (Spinner) form.findViewById(R.id.spnPins);
        // The plan spinner fills in the background. Three entries are expected, with Gold at
        // position 1.
        await(() -> plans.getAdapter().getCount() == 3);
        assertEquals("Gold", plans.getAdapter().getItem(1).toString());
        ((TextView) form.findViewById(R.id.txtRegName)).setText("Sneha Chouhan");
        ((TextView) form.findViewById(R.id.txtRegMobile)).setText("9829056056");
        // City is still empty and the spinner still sits at position 0 here, so registration is
        // refused with an alert.
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("All fields are mandatory, Please fill all fields",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((TextView) form.findViewById(R.id.txtRegCity)).setText("Bikaner");
        plans.setSelection(1);
        form.findViewById(R.id.btn_register).performClick();
        // The registration answer arrives in the background, so the welcome dialog is recognised
        // by its lblNewUserID label.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lblNewUserID) != null);
        Dialog welcome = ShadowDialog.getLatestDialog();
        String newId = label(welcome, R.id.lblNewUserID);
        assertTrue(newId.matches("DW\\d{5}"));
        assertFalse(label(welcome, R.id.lblNewUserPassword).isEmpty());
        assertEquals("9829056056", label(welcome, R.id.lblNewUserMobile));

        welcome.findViewById(R.id.btnOK).performClick();
        assertFalse(form.isShowing());
        // After OK closes both dialogs the tree reloads. Place 22 then shows the new id, its name
        // label shows the first name in capitals, and the places under it turn from Blank to Join
        // New.
        await(() -> text(tree, R.id.txtUserID22).equals(newId));
        assertEquals("SNEHA", text(tree, R.id.txtName22));
        assertEquals("Join New Join New", text(tree, R.id.txtUserID33) + " " + text(tree, R.id.txtUserID34));
        // DW10051 owned an unused paid Gold pin, so the new member is active on the Gold plan from today.
        Dialog added = summary(tree, R.id.layout22);
        // Built from the JVM's current date in the same "(plan) dd/MM/yyyy" shape as "(Diamond)
        // 07/03/2024" above.
        assertEquals("(Gold) " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                label(added, R.id.txtUserDOJ));
    }

    @Test
    public void failedRegistrationSaysSo() {
        View tree = openTree("DW10052");
        // In DW10052's tree, place 32, the right child of DW10053, is free.
        assertEquals("Join New", text(tree, R.id.txtUserID32));
        tree.findViewById(R.id.layout32).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        Spinner plans = (Spinner) form.findViewById(R.id.spnPins);
        await(() -> plans.getAdapter().getCount() == 3);
        ((TextView) form.findViewById(R.id.txtRegName)).setText("Anil Bhati");
        ((TextView) form.findViewById(R.id.txtRegCity)).setText("Jodhpur");
        ((TextView) form.findViewById(R.id.txtRegMobile)).setText("9829053099");
        plans.setSelection(1);

        // Only the register tap runs with both proxy ports set to 1, after the form and plans have
        // loaded. The error message is awaited inside the block, before the ports are restored.
        TestSupport.withServiceDown(() -> {
            form.findViewById(R.id.btn_register).performClick();
            LoginJobsTest.awaitMessage("An error occurred while registering member, please try after some time.");
        });
        // A failed registration leaves the form open.
        assertTrue(form.isShowing());
    }
}
