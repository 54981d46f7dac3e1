/*
 * Opens the change password screen for the member whose id is held in GlobalClass, placing a
 * changepassword fragment tagged "changepassword" in settings_frame.
 */
package solnelia.com.msdreamapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the change password screen for the logged-in member.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The cast requires the application object to be a GlobalClass.
        String UserID = ((GlobalClass) getApplicationContext()).GetUserID();
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_frame, new changepassword().newInstance(UserID), "changepassword")
                .commit();
    }
}
