/*
 * Hosts a transferpin fragment and a transferhistory fragment in one child container and switches
 * between them through two tab layouts. Both child objects are created each time the view is
 * built. Each switch replaces the container's fragment with the result of calling newInstance on
 * one of them with the static UserID, and it adds the change to the back stack.
 */
package solnelia.com.msdreamapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class transferpins_wrapper extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RelativeLayout ly_upin, ly_apin;

    /**
     * Static, so the value set by newInstance reaches the instance it returns; it is passed on to
     * each child fragment.
     */
    private static String UserID;
    private String mParam2;
    private transferpin availablepins;
    private transferhistory usedPins;

    public transferpins_wrapper() {
        // Required empty public constructor
    }

    /**
     * Keeps the id in a static field rather than in arguments, so every instance of this class
     * shares it.
     */
    public static transferpins_wrapper newInstance(String param1) {
        transferpins_wrapper fragment = new transferpins_wrapper();
        UserID = param1;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_transferpins_wrapper, container, false);
        usedPins = new transferhistory();
        availablepins = new transferpin();
        ly_apin = (RelativeLayout)view.findViewById(R.id.ly_btn_apin);
        ly_upin = (RelativeLayout)view.findViewById(R.id.ly_btn_upin);

        // The screen opens on the transferpin child.
        showAvailablePins();
        ly_upin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUsedPins();
                // The tab just chosen gets tab_bg, and the other tab gets tab_bg_hover.
                ly_upin.setBackgroundResource(R.drawable.tab_bg);
                ly_apin.setBackgroundResource(R.drawable.tab_bg_hover);
            }
        });

        ly_apin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showAvailablePins();
                ly_upin.setBackgroundResource(R.drawable.tab_bg_hover);
                ly_apin.setBackgroundResource(R.drawable.tab_bg);
            }
        });

        return view;
    }

    public void showUsedPins() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        // replace removes whichever child is in R.id.child_fragment, and addToBackStack lets Back
        // undo the switch.
        fragmentTransaction.replace(R.id.child_fragment, usedPins.newInstance(UserID), "transferhistory");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void showAvailablePins() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        // transferpin.newInstance returns a new fragment and sets the static UserID, so the stored
        // availablepins object is used only to make that call.
        fragmentTransaction.replace(R.id.child_fragment, availablepins.newInstance(UserID), "transferpin");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
