package solnelia.com.msdreamapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity representing a list of Profiles. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link ProfileDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p>
 * The list of items is a
 * {@link ProfileListFragment} and the item details
 * (if present) is a {@link ProfileDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link ProfileListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class ProfileListActivity extends FragmentActivity
        implements ProfileListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list);

        // The detail container exists only in the two-pane layouts, so its presence decides the
        // mode for this activity's lifetime.
        if (findViewById(R.id.profile_detail_container) != null) {
            // The detail container view is present only in the
            // two-pane layouts. If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((ProfileListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.profile_list))
                    .setActivateOnItemClick(true);
        }
    }

    /**
     * Callback method from {@link ProfileListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {

        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            // Only the item ID is passed here, not ARG_User_ID. The detail fragment then fetches
            // with the user ID left in its static field by an earlier instance, or "" if there is
            // none.
            arguments.putString(ProfileDetailFragment.ARG_ITEM_ID, id);
            ProfileDetailFragment fragment = new ProfileDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profile_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            GlobalClass globalObject = ((GlobalClass)getApplicationContext());
            Intent detailIntent = new Intent(this, ProfileDetailActivity.class);
            detailIntent.putExtra(ProfileDetailFragment.ARG_ITEM_ID, id);
            // The cast requires the application object to be a GlobalClass, otherwise it throws
            // ClassCastException.
            detailIntent.putExtra(ProfileDetailFragment.ARG_User_ID, globalObject.GetUserID());
            startActivity(detailIntent);
        }
    }

}
