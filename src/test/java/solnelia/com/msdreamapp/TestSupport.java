package solnelia.com.msdreamapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the job tests: waiting for the app's background calls and reading what the stand-in "sent". */
public final class TestSupport {

    public static final File STANDIN_LOG = new File("target/standin.log");

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, the app's calls to the stand-in going on in the background. */
    public static void await(BooleanSupplier condition) {
        // All waits share a 20-second limit.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the tasks the background calls have posted to the main thread, so their results
            // reach the views before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that holds at the deadline still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the home screen for a member as the login screen leaves it, once its header and dashboard have loaded. */
    public static HomePage2 openHome(String userId) {
        ((GlobalClass) RuntimeEnvironment.getApplication()).SetUserID(userId);
        HomePage2 home = Robolectric.buildActivity(HomePage2.class).setup().get();
        await(() -> ((TextView) home.findViewById(R.id.tv_UserName)).getText().toString().contains(userId) && !loading());
        return home;
    }

    /** Whether a "Please wait..." box shows. */
    public static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    /** Runs the steps with the member API out of reach, as on a dropped connection: the app's requests find nothing at the proxy's port. */
    public static void withServiceDown(Runnable steps) {
        // Both properties must already be set; System.setProperty rejects a null value when they
        // are put back.
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    /** The last six-digit code that the stand-in's log shows on a line containing the text. */
    public static String lastOtp(String lineContains) throws Exception {
        List<String> lines = Files.readAllLines(STANDIN_LOG.toPath());
        // The word boundaries keep a part of a longer number from matching: "1234567" gives no
        // code.
        Pattern code = Pattern.compile("\\b(\\d{6})\\b");
        // Scans from the last line, so the newest code sent wins.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (!lines.get(i).contains(lineContains)) continue;
            Matcher m = code.matcher(lines.get(i));
            String found = null;
            while (m.find()) found = m.group(1);
            if (found != null) return found;
        }
        throw new AssertionError("no code on a stand-in line containing " + lineContains);
    }
}
