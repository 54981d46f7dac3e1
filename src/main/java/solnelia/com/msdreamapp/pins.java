/*
 * Shows two tabs that swap the child fragment in child_fragment between availablepins and
 * UsedPins, passing both the user id given to newInstance. Available pins are shown when the view
 * is created. Each tab tap replaces the child and adds a back-stack entry, and the tapped tab gets
 * tab_bg while the other gets tab_bg_hover.
 */
package solnelia.com.msdreamapp;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link pins#newInstance} factory method to
 * create an instance of this fragment.
 */
public class pins extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The id is stored statically by newInstance rather than in arguments. Every instance
     * therefore uses the id from the latest newInstance call.
     */
    private static String UserID;
    private RelativeLayout ly_apin, ly_upin;
    private UsedPins usedPins;
    private availablepins availablePins;

    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment pins.
     */
    public static pins newInstance(String param1) {
        pins fragment = new pins();
        UserID = param1;
        return fragment;
    }

    public pins() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pins, container,
                false);

        // The child fragment objects are created again each time the view is inflated.
        usedPins = new UsedPins();
        availablePins = new availablepins();

        ly_apin = (RelativeLayout) rootView.findViewById(R.id.ly_btn_apin);
        ly_upin = (RelativeLayout) rootView.findViewById(R.id.ly_btn_upin);
        // The first tab is shown before the click listeners are set, so the starting child is
        // available pins.
        showAvailablePins();
        ly_upin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showUsedPins();
                // Tab highlighting is done only by swapping backgrounds: the selected tab gets
                // tab_bg and the other tab gets tab_bg_hover.
                ly_upin.setBackgroundResource(R.drawable.tab_bg);
                ly_apin.setBackgroundResource(R.drawable.tab_bg_hover);
            }
        });

        ly_apin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAvailablePins();
                ly_upin.setBackgroundResource(R.drawable.tab_bg_hover);
                ly_apin.setBackgroundResource(R.drawable.tab_bg);
            }
        });
        return rootView;
    }


    /**
     * Uses the child fragment manager, so the pin lists live inside this fragment's container
     * rather than the activity's. The replace is tagged "usedpins" and uses slide animations.
     */
    public void showUsedPins() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,
                R.animator.slide_out_right);
        ft.replace(R.id.child_fragment,
                usedPins.newInstance(UserID), "usedpins");
        // Every tap adds an entry to the back stack, including repeated taps on the same tab. Back
        // therefore steps through earlier tab views one at a time.
        ft.addToBackStack(null);
        ft.commit();


    }

    /**
     * This method is also called from onCreateView, so the initial available-pins view is already
     * a back-stack entry. The tag here is "availablepins".
     */
    public void showAvailablePins() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,
                R.animator.slide_out_right);

        ft.replace(R.id.child_fragment,
                availablepins.newInstance(UserID), "availablepins");
        ft.addToBackStack(null);
        ft.commit();


    }
}
