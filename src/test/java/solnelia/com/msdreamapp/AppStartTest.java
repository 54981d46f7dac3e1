/*
 * Robolectric test that resolves the launcher activity through the package manager, checks it is
 * login, starts it, checks the credential fields and buttons, then renders the window to a PNG.
 * Native graphics mode is needed so drawing produces real pixels.
 */
package solnelia.com.msdreamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher activity that the manifest names opens the login screen; a picture of it goes to target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Looks up the activity the manifest marks as launcher; a null intent here would fail the
        // test at getComponent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(login.class, launcher);
        // setup drives the activity through create, start, resume and making it visible, so
        // isShown can report true.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(screen.findViewById(R.id.txtUserName) instanceof EditText);
        assertTrue(screen.findViewById(R.id.txtPassword) instanceof EditText);
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(screen.findViewById(R.id.buttonlogin).isShown());
        assertTrue(screen.findViewById(R.id.btn_new_user).isShown());

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // EXACTLY specs force a 480 by 800 layout whatever the content wants; without measure and
        // layout the views would have no size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder has to exist for
        // the stream to open.
        try (FileOutputStream out = new FileOutputStream(new File("target/login-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
