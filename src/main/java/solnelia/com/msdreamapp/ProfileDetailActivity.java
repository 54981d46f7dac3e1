package solnelia.com.msdreamapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity representing a single profile section on handsets; it holds a
 * {@link ProfileDetailFragment}.
 */
public class ProfileDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);

        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString(ProfileDetailFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(ProfileDetailFragment.ARG_ITEM_ID));
            arguments.putString(ProfileDetailFragment.ARG_User_ID,
                    getIntent().getStringExtra(ProfileDetailFragment.ARG_User_ID));
            ProfileDetailFragment fragment = new ProfileDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_detail_container, fragment)
                    .commit();
        }
    }
}
