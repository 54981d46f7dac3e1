/*
 * Shows a three-level binary tree of members: a root, two children and four grandchildren. The
 * tree is fetched from a SOAP web service. From it the user can move down into a subtree, search
 * by ID or name, go back, and register a new member in an open slot. onCreateView binds the
 * widgets and starts two tasks: classhowTreeView, which runs showTree in the background and fills
 * the seven slots through setTree, and clsShowPlans, which fills the plan list used by the
 * registration spinner. Every move pushes an ID onto MemberHistory, sets currentUser and reruns
 * classhowTreeView; Back pops the stack. Static fields such as jsonTreeData, jsonData, Side, SPID
 * and NewUserID carry results from the background calls to the UI callbacks and dialogs.
 */
package solnelia.com.msdreamapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TreeView extends Fragment {
    /**
     * UserID is the logged-in member, sent as UserName with every request; currentUser is the root
     * of the tree on screen. Both are static, so every instance of this fragment shares them.
     */
    private static String UserID, currentUser;
    ListAdapter adapter, adapter_title;
    /**
     * Slot suffixes follow the service's Place value: 11 is the root, 21 and 22 are the second
     * level, and 31 to 34 are the third level, left to right.
     */
    TextView txtUserID11, txtUserID21, txtUserID22, txtUserID31, txtUserID32, txtUserID33, txtUserID34;
    TextView txtSPID, txtMemberName;
    TextView txtName11, txtName21, txtName22, txtName31, txtName32, txtName33, txtName34;
    LinearLayout layout1, layout2, layout3;
    LinearLayout layout11, layout21, layout22, layout31, layout32, layout33, layout34;

    ArrayList<HashMap<String, String>> mylist_title;
    HashMap<String, String> map1;

    // Load data dynamically from web service
    ArrayList<HashMap<String, String>> mylist;
    HashMap<String, String> map2;
    ImageButton imgUser11, imgUser21, imgUser22, imgUser31, imgUser32, imgUser33, imgUser34;
    /**
     * txtPinNo lists the plan entries from list and spnBankName lists bank choices; both are bound
     * again each time a registration dialog opens.
     */
    Spinner txtPinNo, spnBankName;
    EditText txtAcNo, txtIFSC;
    EditText txtEditMemberID, txtEditMemberName, txtBankName;
    Button btnSearch, btnBack;
    /**
     * Stack of tree roots the user has visited; the first entry is the logged-in user and the last
     * entry always equals currentUser after a navigation.
     */
    ArrayList<String> MemberHistory;

    private static String Status;
    private static String Mobile;
    private static String Name;
    private static String Place;
    private static String City;
    /**
     * Side and SPID are copied from the chosen slot's record by onJoinViewClick and read later by
     * NewRegistration on the background thread.
     */
    private static String Side;
    private static String SPID;
    /**
     * Raw RegisterMember response; it is set null after a successful registration is shown, so a
     * later failed call is not read as success.
     */
    private static String NewUserID;
    /**
     * Latest TreeView response. The click handlers index into it by slot, so element n must be the
     * record for the nth slot in 11, 21, 22, 31, 32, 33, 34 order.
     */
    private static JSONArray jsonTreeData;
    /**
     * Shared result slot for DownlineList, AvailablePins and ShowPlans; it holds whichever
     * response was written last.
     */
    private static JSONArray jsonData;
    ScrollView scrollView;
    String SID11, SID21, SID22, SID31, SID32, SID33, SID34;
    String Side11, Side21, Side22, Side31, Side32, Side33, Side34;
    String Place11, Place21, Place22, Place31, Place32, Place33, Place34;
    String Status11, Status21, Status22, Status31, Status32, Status33, Status34;
    String user11, user21, user22, user31, user32, user33, user34;
    LinearLayout layoutBankName;
    /**
     * Kept as a field so the OK button on the success dialog can close the registration form as
     * well.
     */
    Dialog dRegistertree;
    /**
     * Fields of the current registration dialog, bound again by every onJoinViewClick and read by
     * NewRegistration and registerMember.
     */
    TextView txtName, txtCity, txtMobile, txtPAN;
    private static String userName;
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-portal.example/membersapi.asmx?WSDL";
    /**
     * Each SOAP_ACTION is the namespace followed by the method name in the matching METHOD_
     * constant; a request uses one pair of them.
     */
    private final String SOAP_ACTION = "http://tempuri.org/GetPersonalInfoByID";
    private final String SOAP_ACTION2 = "http://tempuri.org/GetDownlineStatus";
    private final String SOAP_ACTION3 = "http://tempuri.org/TreeView";
    private final String SOAP_ACTION4 = "http://tempuri.org/RegisterMember";
    private final String SOAP_ACTION5 = "http://tempuri.org/FindTeamMember";
    private final String SOAP_ACTION6 = "http://tempuri.org/GetAvailablePins";
    private final String SOAP_ACTION_ShowPlans = "http://tempuri.org/ShowPlans";
    private final String METHOD_SPNAME = "GetPersonalInfoByID";
    private final String METHOD_SPNAME2 = "GetDownlineStatus";
    private final String METHOD_SPNAME3 = "TreeView";
    private final String METHOD_SPNAME4 = "RegisterMember";
    private final String METHOD_SPNAME5 = "FindTeamMember";
    private final String METHOD_SPNAME6 = "GetAvailablePins";
    private final String METHOD_ShowPlans = "ShowPlans";
    /**
     * Plan entries for the pin spinner. clsShowPlans fills it once, and every registration dialog
     * opened later shares it.
     */
    final List<spinnerLists> list = new ArrayList<spinnerLists>();

    public TreeView() {
        // Required empty public constructor
    }

    /**
     * The ID goes into the arguments bundle as well as the static field, so a fragment the system
     * recreates can still read it back in onCreateView.
     */
    public static TreeView newInstance(String userID) {
        TreeView fragment = new TreeView();
        Bundle args = new Bundle();
        args.putString("UserID", userID);
        fragment.setArguments(args);

        UserID = userID;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_tree_view, container, false);
        txtUserID11 = (TextView) view.findViewById(R.id.txtUserID11);
        txtUserID21 = (TextView) view.findViewById(R.id.txtUserID21);
        txtUserID22 = (TextView) view.findViewById(R.id.txtUserID22);
        txtUserID31 = (TextView) view.findViewById(R.id.txtUserID31);
        txtUserID32 = (TextView) view.findViewById(R.id.txtUserID32);
        txtUserID33 = (TextView) view.findViewById(R.id.txtUserID33);
        txtUserID34 = (TextView) view.findViewById(R.id.txtUserID34);

        imgUser11 = (ImageButton) view.findViewById(R.id.img11);
        imgUser21 = (ImageButton) view.findViewById(R.id.img21);
        imgUser22 = (ImageButton) view.findViewById(R.id.img22);
        imgUser31 = (ImageButton) view.findViewById(R.id.img31);
        imgUser32 = (ImageButton) view.findViewById(R.id.img32);
        imgUser33 = (ImageButton) view.findViewById(R.id.img33);
        imgUser34 = (ImageButton) view.findViewById(R.id.img34);

        txtName11 = (TextView) view.findViewById(R.id.txtName11);
        txtName21 = (TextView) view.findViewById(R.id.txtName21);
        txtName22 = (TextView) view.findViewById(R.id.txtName22);
        txtName31 = (TextView) view.findViewById(R.id.txtName31);
        txtName32 = (TextView) view.findViewById(R.id.txtName32);
        txtName33 = (TextView) view.findViewById(R.id.txtName33);
        txtName34 = (TextView) view.findViewById(R.id.txtName34);

        layout11 = (LinearLayout) view.findViewById(R.id.layout11);
        layout21 = (LinearLayout) view.findViewById(R.id.layout21);
        layout22 = (LinearLayout) view.findViewById(R.id.layout22);
        layout31 = (LinearLayout) view.findViewById(R.id.layout31);
        layout32 = (LinearLayout) view.findViewById(R.id.layout32);
        layout33 = (LinearLayout) view.findViewById(R.id.layout33);
        layout34 = (LinearLayout) view.findViewById(R.id.layout34);

        txtEditMemberID = (EditText) view.findViewById(R.id.txtSearchByID);
        txtEditMemberName = (EditText) view.findViewById(R.id.txtSearchByName);

        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        MemberHistory = new ArrayList<>();
        // The bundle value takes priority; without arguments, the static value set by newInstance
        // is kept.
        if (getArguments() != null) UserID = getArguments().getString("UserID");
        currentUser = UserID;
        Log.d("UserID", currentUser);
        // Back starts disabled because the history will hold only the root.
        btnBack.setEnabled(false);

        // The history is seeded with the logged-in user, so Back can never pop the stack empty.
        MemberHistory.add(UserID);
        // Each slot acts on the text setTree put there. "Join New" (matched case-insensitively)
        // opens registration, "Blank" does nothing, and anything else opens the member summary.
        // The number passed is the slot's index in jsonTreeData: slot 11 maps to 0.
        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtUserID11.getText().toString().equalsIgnoreCase("JOIN NEW")) {
                    try {
                        onJoinViewClick(0);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else if (txtUserID11.getText().toString().equalsIgnoreCase("BLANK")) {
                } else {
                    try {
                        onUserIDViewLongClick(0);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }


        });
        // Slot 21 is the second record in jsonTreeData, index 1.
        layout21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtUserID21.getText().toString().equalsIgnoreCase("JOIN NEW")) {
                    try {
                        onJoinViewClick(1);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else if (txtUserID21.getText().toString().equalsIgnoreCase("BLANK")) {
                } else {
                    try {
                        onUserIDViewLongClick(1);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        });

        // Slot 22 maps to index 2.
        layout22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtUserID22.getText().toString().equalsIgnoreCase("JOIN NEW")) {
                    try {
                        onJoinViewClick(2);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else if (txtUserID22.getText().toString().equalsIgnoreCase("BLANK")) {
                } else {
                    try {
                        onUserIDViewLongClick(2);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        });

        // The third level starts at index 3: slot 31 maps to 3 and slot 34 maps to 6.
        layout31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtUserID31.getText().toString().equalsIgnoreCase("JOIN NEW")) {
                    try {
                        onJoinViewClick(3);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else if (txtUserID31.getText().toString().equalsIgnoreCase("BLANK")) {
                } else {
                    try {
                        onUserIDViewLongClick(3);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

            }
        });

        layout32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtUserID32.getText().toString().equalsIgnoreCase("JOIN NEW")) {
                    try {
                        onJoinViewClick(4);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else if (txtUserID32.getText().toString().equalsIgnoreCase("BLANK")) {
                } else {
                    try {
                        onUserIDViewLongClick(4);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

            }
        });

        layout33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtUserID33.getText().toString().equalsIgnoreCase("JOIN NEW")) {
                    try {
                        onJoinViewClick(5);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else if (txtUserID33.getText().toString().equalsIgnoreCase("BLANK")) {
                } else {
                    try {
                        onUserIDViewLongClick(5);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

            }
        });

        layout34.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (txtUserID34.getText().toString().equalsIgnoreCase("JOIN NEW")) {
                    try {
                        onJoinViewClick(6);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else if (txtUserID34.getText().toString().equalsIgnoreCase("BLANK")) {
                } else {
                    try {
                        onUserIDViewLongClick(6);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

            }
        });

        // Back drops the current root and reloads the entry below it. Example: history [A, B, C]
        // becomes [A, B] and B is loaded; size 2 keeps Back enabled. Pressing again leaves [A] and
        // disables it.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberHistory.remove(MemberHistory.size() - 1);
                currentUser = MemberHistory.get(MemberHistory.size() - 1);

                if (MemberHistory.size() < 2)
                    btnBack.setEnabled(false);

                classhowTreeView clstree = new classhowTreeView(getActivity());
                clstree.execute();

            }
        });

        // First load, rooted at the logged-in user.
        classhowTreeView clstree = new classhowTreeView(getActivity());
        clstree.execute();

        // Plans load at the same time as the tree; they are needed only when a registration dialog
        // is opened later.
        clsShowPlans cls = new clsShowPlans(getActivity());
        cls.execute();

        return view;

    }

    /**
     * Fetches the tree for currentUser in the background, then fills the slots on the UI thread.
     * The progress dialog cannot be cancelled, so the user cannot start another navigation while a
     * load is running.
     */
    private class classhowTreeView extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        Context _context;

        classhowTreeView(Context _context) {
            this._context = _context;
        }

        @Override
        protected String doInBackground(String... params) {
            // showTree writes the static jsonTreeData; the task returns null and onPostExecute
            // reads the field directly.
            showTree();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has been detached, there are no views to update.
            if (getActivity() == null) return;
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Connectivity is checked after the call has run. When offline, the alert is shown and
            // the slots keep their previous content.
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection", "You don't have internet connection.", false);
                return;
            }

            try {
                // When showTree fails, jsonTreeData keeps its old value; if no tree has ever
                // loaded it is null, and the NullPointerException handler below logs the error.
                if (jsonTreeData.length() > 0) {
                    String strUID, strStatus, strUserID, strSide, strName;
                    int intPlace;
                    for (int i = 0; i < jsonTreeData.length(); i++) {
                        JSONObject json_data = jsonTreeData.getJSONObject(i);
                        Log.d("Inner Tree View IDs", json_data.getString("UserID"));
                        strUID = json_data.getString("UID");
                        // Place selects the slot; records with any other Place are skipped. The
                        // last setTree argument caps the first name's length: 20 for the root, 12
                        // for level two and 8 for level three.
                        intPlace = Integer.parseInt(json_data.getString("Place"));
                        strStatus = json_data.getString("Status");
                        strUserID = json_data.getString("UserID");
                        strSide = json_data.getString("Side");
                        strName = json_data.getString("Name");

                        if (intPlace == 11) {
                            setTree(strUserID, strUID, strSide, strStatus, strName, intPlace, txtUserID11, txtName11, imgUser11, 20);

                        } else if (intPlace == 21) {
                            setTree(strUserID, strUID, strSide, strStatus, strName, intPlace, txtUserID21, txtName21, imgUser21, 12);
                        } else if (intPlace == 22) {
                            setTree(strUserID, strUID, strSide, strStatus, strName, intPlace, txtUserID22, txtName22, imgUser22, 12);
                        } else if (intPlace == 31) {
                            setTree(strUserID, strUID, strSide, strStatus, strName, intPlace, txtUserID31, txtName31, imgUser31, 8);
                        } else if (intPlace == 32) {
                            setTree(strUserID, strUID, strSide, strStatus, strName, intPlace, txtUserID32, txtName32, imgUser32, 8);
                        } else if (intPlace == 33) {
                            setTree(strUserID, strUID, strSide, strStatus, strName, intPlace, txtUserID33, txtName33, imgUser33, 8);
                        } else if (intPlace == 34) {
                            setTree(strUserID, strUID, strSide, strStatus, strName, intPlace, txtUserID34, txtName34, imgUser34, 8);
                        }
                    }
                }
                // The search listener is attached again after each load. A filled ID box searches
                // by ID; an empty one searches by the name box through findMember.
                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (txtEditMemberID.length() != 0) {
                            btnBack.setEnabled(true);
                            // Typed IDs get the "DW" prefix: typing 1234 pushes and loads
                            // "DW1234".
                            MemberHistory.add("DW" + txtEditMemberID.getText().toString());
                            currentUser = "DW" + txtEditMemberID.getText().toString();
                            Log.d("Current User ID", currentUser);
                            classhowTreeView cls = new classhowTreeView(getActivity());
                            cls.execute();
                            // The scroll to the top happens at once, while the new tree is still
                            // loading in the background.
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        } else {
                            Log.d("find by name", String.valueOf(txtEditMemberID.getText().toString()));
                            findMember fMember = new findMember(getActivity());
                            fMember.execute();
                        }
                    }
                });
            } catch (JSONException e) {
                Log.e("Tree View Initi Error", e.getMessage());
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception", e.getMessage());
            }

        }
    }

    /**
     * Shows a simple alert with an OK button; pressing an AlertDialog's button closes that dialog
     * on its own.
     */
    public void msgbox(String title, String msg) {
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(msg);
        dlgAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dlgAlert.create().dismiss();
                    }
                });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Builds and sends the RegisterMember request from SPID, Side and the registration form, then
     * stores the reply in NewUserID. It runs on registerMember's background thread and reads
     * widget text from there.
     */
    public void NewRegistration() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME4);
        PropertyInfo uidPI = new PropertyInfo();
        String selectedside = "";
        // Only the exact text "false" maps to Right; any other value, such as "true", maps to
        // Left.
        if ("false".equals(Side)) {
            selectedside = "Right";
        } else {
            selectedside = "Left";
        }

        Log.e("Current Side", selectedside);
        Log.e("Core Side", Side);
        Log.e("SPID", SPID);
        // Property which holds input parameters
        request.addProperty("UID", UserID);
        request.addProperty("SPID", SPID);
        // The pin sent is the id of the list entry at the spinner's selected position, so the
        // spinner and list must stay in the same order.
        request.addProperty("PinNO", list.get(txtPinNo.getSelectedItemPosition()).getId());
        request.addProperty("Name", txtName.getText().toString().trim());
        request.addProperty("City", txtCity.getText().toString().trim());
        request.addProperty("MobileNo", txtMobile.getText().toString().trim());
        request.addProperty("Side", selectedside);
        request.addProperty("PAN", txtPAN.getText().toString().trim());
        request.addProperty("IFSC", txtIFSC.getText().toString());
        request.addProperty("AcNo", txtAcNo.getText().toString());
        request.addProperty("BankName", txtBankName.getText().toString());
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(
                URL);
        try {
            androidHttpTransport.call(
                    SOAP_ACTION4, envelope);
            // The reply is one string, stored whole. On any exception NewUserID keeps its old
            // value, which is null after a prior success or before any call, so registerMember
            // shows the error message.
            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();

            NewUserID = sa.toString();
            // The response is "userid,password"; only the id is logged
            Log.e("New UserID", sa.toString().split(",")[0]);

        } catch (Exception e) {
            Log.e("Error New UserID", e.toString());
        }
    }

    /**
     * Requests the tree with the logged-in user as UserName and currentUser as TUserID, and parses
     * the reply text as a JSON array. On any failure the stack trace is printed and jsonTreeData
     * keeps its previous value.
     */
    public void showTree() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME3);
        PropertyInfo uidPI = new PropertyInfo();

        // Property which holds input parameters
        request.addProperty("UserName", UserID);
        request.addProperty("TUserID", currentUser);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION3, envelope);
            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
            jsonTreeData = new JSONArray(sa.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {

    }

    /**
     * Draws one slot from its record. "Join" shows a green "Join New" with the add icon; "Blank"
     * shows black text; anything else shows the ID in blue, the first word of the name cut to
     * NameLength and upper-cased, and a delete icon when status is "No" or a check icon otherwise.
     */
    public void setTree(String userId, String uid, String side, String status, String name, int place, TextView txtUserID, TextView txt, ImageButton img, int NameLength) {
        // Default icon; only the Blank branch keeps it.
        img.setImageResource(R.drawable.user_mystery);
        String userIDTemp = userId;
        Log.d("MemberID", userIDTemp);
        if (userIDTemp.equalsIgnoreCase("Join")) {
            txtUserID.setText("Join New");
            txt.setText("");
            // INVISIBLE hides the name but keeps its space, so the slot's size stays the same.
            txt.setVisibility(View.INVISIBLE);
            txtUserID.setTextColor(Color.GREEN);
            img.setImageResource(R.drawable.user_add);
        } else if (userIDTemp.equalsIgnoreCase("Blank")) {
            txtUserID.setText("Blank");
            txt.setText("");
            txtUserID.setTextColor(Color.BLACK);
            txt.setVisibility(View.INVISIBLE);
        } else {
            txtUserID.setText(userIDTemp);
            txtUserID.setTextColor(Color.BLUE);
            // Splits at the first space only. Example: "Abcdefghij Xyz" with NameLength 8 keeps
            // "Abcdefghij", cuts it to "Abcdefgh", and shows "ABCDEFGH".
            String strArr[] = name.split(" ", 2);
            if (strArr[0].length() > NameLength) {
                strArr[0] = strArr[0].substring(0, NameLength);
            }
            txt.setText(strArr[0].toUpperCase());
            txt.setVisibility(View.VISIBLE);
            if (status.equalsIgnoreCase("No")) {
                img.setImageResource(R.drawable.user_delete);
            } else {
                img.setImageResource(R.drawable.user_check);
            }

        }

    }

    /**
     * Opens a summary dialog for the member in the given slot, filled from that slot's record in
     * jsonTreeData. It shows the left and right counts, the previous left and right values, the Mn
     * counts, name, ID, city, join details and status.
     */
    private void onUserIDViewLongClick(int position) throws JSONException {
        JSONObject jsonData = jsonTreeData.getJSONObject(position);
        final Dialog dUserDetails = new Dialog(getActivity());
        dUserDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dUserDetails.setContentView(R.layout.treeusersummary);
        TextView txtTML, txtTMR, txtCFL, txtCFR, txtNL, txtNR, txtUserID, txtName, txtCity, txtDOJ;
        ImageView imgStatus;
        txtTML = (TextView) dUserDetails.findViewById(R.id.txtTML);
        txtTMR = (TextView) dUserDetails.findViewById(R.id.txtTMR);
        txtCFL = (TextView) dUserDetails.findViewById(R.id.txtCFL);
        txtCFR = (TextView) dUserDetails.findViewById(R.id.txtCFR);
        txtNL = (TextView) dUserDetails.findViewById(R.id.txtNL);
        txtNR = (TextView) dUserDetails.findViewById(R.id.txtNR);
        txtName = (TextView) dUserDetails.findViewById(R.id.txtTUserName);
        txtUserID = (TextView) dUserDetails.findViewById(R.id.txtTUserID);
        imgStatus = (ImageView) dUserDetails.findViewById(R.id.imgActive);
        txtDOJ = (TextView) dUserDetails.findViewById(R.id.txtUserDOJ);
        txtCity = (TextView) dUserDetails.findViewById(R.id.txtUserCity);
        txtTML.setText(jsonData.getString("LeftCount"));
        txtTMR.setText(jsonData.getString("RightCount"));
        // org.json returns the text "null" from getString for a JSON null, so missing previous
        // values are shown as 0.
        if (jsonData.getString("PreviousLeft").equalsIgnoreCase("null"))
            txtCFL.setText("0");
        else
            txtCFL.setText(jsonData.getString("PreviousLeft"));
        if (jsonData.getString("PreviousRight").equalsIgnoreCase("null"))
            txtCFR.setText("0");
        else
            txtCFR.setText(jsonData.getString("PreviousRight"));
        txtNL.setText(jsonData.getString("LeftCountMn"));
        txtNR.setText(jsonData.getString("RightCountMn"));
        txtName.setText(jsonData.getString("Name").toUpperCase());
        txtUserID.setText(jsonData.getString("UserID"));
        txtCity.setText(jsonData.getString("City").toUpperCase());
        // A null DOJ is shown in red as "Not Active"; otherwise the line reads "(PlanName) DOJ".
        if (jsonData.getString("DOJ").equalsIgnoreCase("null")) {
            txtDOJ.setTextColor(Color.RED);
            txtDOJ.setText("Not Active");
        } else {
            txtDOJ.setText("(" + jsonData.getString("PlanName") + ") " + jsonData.getString("DOJ"));
            txtDOJ.setTextColor(Color.BLACK);
        }
        Button btnOK = (Button) dUserDetails.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dUserDetails.dismiss();
            }
        });
        Button btnShowTree = (Button) dUserDetails.findViewById(R.id.btnShowTree);
        // Index 0 is the current root, so re-rooting at it would change nothing; the button is
        // hidden there.
        if (position == 0) {
            btnShowTree.setVisibility(View.GONE);
        } else {
            btnShowTree.setVisibility(View.VISIBLE);
        }

        btnShowTree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-roots the tree at the ID shown in the dialog, then closes the dialog.
                onUserIDViewClick(txtUserID.getText().toString());
                dUserDetails.dismiss();
            }
        });
        // Only "Yes", in any case, gets the check icon; any other status gets the delete icon.
        if (jsonData.getString("Status").equalsIgnoreCase("Yes")) {
            imgStatus.setImageResource(R.drawable.user_check);
        } else {
            imgStatus.setImageResource(R.drawable.user_delete);
        }
        dUserDetails.show();


    }

    /**
     * Opens the registration form for an open slot. The slot record's UID becomes SPID and its
     * Side becomes Side; NewRegistration sends both.
     */
    private void onJoinViewClick(int position) throws JSONException {
        JSONObject jsonData = jsonTreeData.getJSONObject(position);
        dRegistertree = new Dialog(getActivity());
        dRegistertree.setContentView(R.layout.registerfromtree);
        dRegistertree.setTitle("New Registration");
        SPID = jsonData.getString("UID");
        Side = jsonData.getString("Side");
        txtName = (TextView) dRegistertree.findViewById(R.id.txtRegName);
        txtCity = (TextView) dRegistertree.findViewById(R.id.txtRegCity);
        txtMobile = (TextView) dRegistertree.findViewById(R.id.txtRegMobile);
        txtPinNo = (Spinner) dRegistertree.findViewById(R.id.spnPins);
        txtPAN = (TextView) dRegistertree.findViewById(R.id.txtRegPAN);
        layoutBankName = (LinearLayout) dRegistertree.findViewById(R.id.layoutbankname);
        txtAcNo = (EditText) dRegistertree.findViewById(R.id.txtRegAcNo);
        txtIFSC = (EditText) dRegistertree.findViewById(R.id.txtRegIFSC);
        txtBankName = (EditText) dRegistertree.findViewById(R.id.txtRegBankName);
        spnBankName = (Spinner) dRegistertree.findViewById(R.id.spnBankName);
        ImageView btnRegister = (ImageView) dRegistertree.findViewById(R.id.btn_register);
        ImageView btnRCancel = (ImageView) dRegistertree.findViewById(R.id.btn_rcancel);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and city must be non-blank, the trimmed mobile must be at least 10
                // characters, and the spinner must have a selection. An empty plan list leaves the
                // position at -1, which fails this check.
                if (txtName.getText().toString().trim().length() > 0 && txtCity.getText().toString().trim().length() > 0 && txtMobile.getText().toString().trim().length() > 9 && txtPinNo.getSelectedItemPosition() >= 0) {
                    registerMember register = new registerMember(getActivity());
                    register.execute();
                } else {
                    msgbox("MEMBER CLUB", "All fields are mandatory, Please fill all fields");
                }
            }
        });
        // "Other Bank" shows the free-text field and clears it. Any other choice hides the field
        // and copies the choice into it, so NewRegistration always reads the bank name from
        // txtBankName.
        spnBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getItemAtPosition(position).toString().equalsIgnoreCase("Other Bank")) {
                    layoutBankName.setVisibility(View.VISIBLE);
                    txtBankName.setText("");
                } else {
                    layoutBankName.setVisibility(View.GONE);
                    txtBankName.setText(spnBankName.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnRCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dRegistertree.dismiss();
            }
        });
        // Creating adapter for spinner
        ArrayAdapter<spinnerLists> adapterplans = new ArrayAdapter<spinnerLists>(getActivity(), R.layout.spinner_item, list);
        adapterplans.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter wraps the shared list. If clsShowPlans has not finished yet, the spinner is
        // empty and registration is refused.
        txtPinNo.setAdapter(adapterplans);
        dRegistertree.show();
    }

    /**
     * Pushes the ID and reloads the tree rooted there; pushing at least a second entry is what
     * makes Back usable.
     */
    public void onUserIDViewClick(String uID) {
        MemberHistory.add(uID);
        btnBack.setEnabled(true);
        currentUser = uID;
        classhowTreeView cls = new classhowTreeView(getActivity());
        cls.execute();
    }

    /**
     * Searches the user's team by the text in the name box, asking for the first page of up to 50
     * rows. The result goes into the shared jsonData.
     */
    public void DownlineList() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME5);
        PropertyInfo uidPI = new PropertyInfo();
        request.addProperty("UserName", UserID);
        request.addProperty("Name", txtEditMemberName.getText().toString());
        request.addProperty("RowCount", "50");
        request.addProperty("PageNo", "1");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION5, envelope);
            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
            jsonData = new JSONArray(sa.toString());
            Log.d("JsonData Value", String.valueOf(jsonData.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the available pins for the logged-in user and stores the reply in jsonData, with
     * the same failure handling as the other calls.
     */
    public void AvailablePins() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME6);
        PropertyInfo uidPI = new PropertyInfo();
        request.addProperty("UserName", UserID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION6, envelope);
            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
            jsonData = new JSONArray(sa.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no parameters; the plan list reply is stored in jsonData for clsShowPlans to read.
     */
    public void ShowPlans() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_ShowPlans);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION_ShowPlans, envelope);
            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
            jsonData = new JSONArray(sa.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the name search in the background and shows matches in a full-screen list; choosing one
     * re-roots the tree there. Unlike the tree load, this progress dialog can be cancelled.
     */
    private class findMember extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        Context _context;

        findMember(Context _context) {
            this._context = _context;
        }

        @Override
        protected String doInBackground(String... params) {
            DownlineList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) return;
            if (pd.isShowing()) {
                pd.dismiss();
            }
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection", "You don't have internet connection.", false);
                return;
            }
            try {
                // An empty result shows nothing; a null jsonData is caught and logged below.
                if (jsonData.length() > 0) {
                    final Dialog dMemList = new Dialog(_context);
                    dMemList.setTitle("Search Result");

                    dMemList.setContentView(R.layout.listview);
                    // The dialog's attributes are copied with width and height set to fill the
                    // screen, and applied after show().
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dMemList.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    mylist = new ArrayList<HashMap<String, String>>();
                    map1 = new HashMap<String, String>();
                    ListView simplelistview = (ListView) dMemList.findViewById(R.id.lstView);
                    // The chosen row's ID is read back from its lblUserID view, pushed onto the
                    // history and loaded; then the dialog closes.
                    simplelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextView userID = (TextView) view.findViewById(R.id.lblUserID);
                            btnBack.setEnabled(true);
                            MemberHistory.add(userID.getText().toString());
                            currentUser = userID.getText().toString();
                            Log.d("Current User ID", currentUser);
                            classhowTreeView cls = new classhowTreeView(getActivity());
                            cls.execute();
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                            dMemList.dismiss();
                        }
                    });
                    // A row with a missing field is skipped and the rest are still listed.
                    for (int i = 0; i < jsonData.length(); i++) {
                        try {
                            JSONObject json_data = jsonData.getJSONObject(i);
                            map1 = new HashMap<String, String>();
                            map1.put("userid", json_data.getString("UserID"));
                            map1.put("name", json_data.getString("Name"));
                            map1.put("city", json_data.getString("City"));
                            mylist.add(map1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Keys map in order to views: userid to lblUserID, name to name and city
                        // to lblCity. The row click handler depends on the lblUserID mapping.
                        adapter = new SimpleAdapter(_context, mylist, R.layout.downmemberlist, new String[]{"userid", "name", "city"}, new int[]{R.id.lblUserID, R.id.name, R.id.lblCity});
                        simplelistview.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dMemList.show();
                    dMemList.getWindow().setAttributes(lp);
                }
            } catch (NullPointerException d) {
                Log.e("Null Pointer Exception", d.getMessage());
            }
        }
    }

    /**
     * Runs NewRegistration in the background, then shows the new ID and password or an error.
     * onPostExecute reads the static NewUserID rather than its result argument.
     */
    private class registerMember extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public registerMember(Context _context) {
            this._context = _context;
        }

        @Override
        protected String doInBackground(String... params) {
            NewRegistration();
            return NewUserID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Registering Member, Please wait...");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) return;
            if (pd.isShowing()) {
                pd.dismiss();
            }

            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection", "You don't have internet connection.", false);
                return;
            }
            try {
                // String.valueOf turns a null NewUserID into the text "null", so this log line can
                // run before the null check.
                Log.d("New userID", String.valueOf(NewUserID).split(",")[0]);
                // Success means NewUserID is non-null, not blank, and not "Error" in any case.
                if (NewUserID != null && !NewUserID.toString().trim().equalsIgnoreCase("") && NewUserID.toString().trim().length() != 0 && !NewUserID.equalsIgnoreCase("Error")) {
                    final Dialog dRegister = new Dialog(_context);
                    dRegister.setContentView(R.layout.welcomeregister);
                    TextView lblUserID = (TextView) dRegister.findViewById(R.id.lblNewUserID);
                    TextView lblPassword = (TextView) dRegister.findViewById(R.id.lblNewUserPassword);
                    TextView lblMobile = (TextView) dRegister.findViewById(R.id.lblNewUserMobile);
                    Button btnOK = (Button) dRegister.findViewById(R.id.btnOK);
                    // Split on the comma: part 0 is the new ID and part 1 the password.
                    String strIDPass[] = NewUserID.split(",");
                    lblUserID.setText(strIDPass[0]);
                    lblPassword.setText(strIDPass[1]);
                    // The mobile number is read from the registration form, which is still open.
                    lblMobile.setText(txtMobile.getText().toString());
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // OK closes both dialogs and reloads the current tree, so the new
                            // member shows in its slot.
                            dRegister.dismiss();
                            dRegistertree.dismiss();
                            classhowTreeView clstree = new classhowTreeView(_context);
                            clstree.execute();
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    dRegister.show();
                    // Cleared after success, so a later failed registration that leaves the field
                    // untouched shows as an error.
                    NewUserID = null;
                } else {
                    msgbox("Error", "An error occurred while registering member, please try after some time.");
                }
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception", e.toString());
            }
        }
    }

    /**
     * Loads the plan list without a progress dialog and turns the reply into spinner entries in
     * list.
     */
    private class clsShowPlans extends AsyncTask<String, Void, String> {
        private Context _context;

        public clsShowPlans(Context _context) {
            this._context = _context;
        }

        @Override
        protected String doInBackground(String... params) {
            ShowPlans();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // The list is filled only while empty, so a repeated run adds no duplicates. A record
            // missing PlanID or PlanName is skipped.
            if (jsonData != null && jsonData.length() > 0 && list.size() == 0) {
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        JSONObject json_data = jsonData.getJSONObject(i);
                        spinnerLists temp = new spinnerLists(json_data.getInt("PlanID"), json_data.getString("PlanName"));
                        list.add(temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            super.onPostExecute(result);
        }
    }
}
