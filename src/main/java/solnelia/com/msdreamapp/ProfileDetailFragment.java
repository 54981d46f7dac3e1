/*
 * Shows one section of a user's personal record as four title/value rows, lets some rows be
 * edited, and saves edits through a SOAP web service. onCreate reads the section id and user id
 * from the arguments and starts a ShowPFInfo load; its background step fetches the record as a
 * JSON array, and onPostExecute copies that into the static strings and redraws the rows through
 * fillFields. The Change button swaps value TextViews for EditTexts, and OK (after a Yes/No
 * prompt) copies all four edit fields into the eParam strings and starts a save task. The save
 * task sends them with the section id as mode and then reloads the record. All record and
 * parameter values are static, so every instance of this fragment reads and writes the same
 * copies.
 */
package solnelia.com.msdreamapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import solnelia.com.msdreamapp.dummy.DummyContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A fragment representing a single Profile detail screen.
 * This fragment is either contained in a {@link ProfileListActivity}
 * in two-pane mode (on tablets) or a {@link ProfileDetailActivity}
 * on handsets.
 */
public class ProfileDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Argument key for the user id; its value is sent to the service both when loading and when
     * saving.
     */
    public static final String ARG_User_ID = "user_id";

    /**
     * The dummy content this fragment is presenting.
     */
    private static DummyContent.DummyItem mItem;
    /**
     * Selected section; null when the arguments carry no item id, in which case fillFields leaves
     * the layout untouched.
     */
    private static String UserID = "";
    private static String sUserID = "";
    /**
     * Values read from et1..et4 when OK is confirmed, passed in row order as Param1..Param4 of the
     * update call.
     */
    private static String eParam1 = "";
    private static String eParam2 = "";
    private static String eParam3 = "";
    private static String eParam4 = "";

    /**
     * Fields of the loaded record, empty until the first load completes; fillFields copies them
     * into the rows of the chosen section.
     */
    private static String sName = "";
    private static String sFatherName = "";
    private static String sDOB = "";
    private static String sMobile = "";
    private static String sAddress = "";
    private static String sCity = "";
    private static String sState = "";
    private static String sPin = "";
    private static String sAccountNo = "";
    private static String sBankName = "";
    private static String sBranchName = "";
    private static String sIFSCode = "";
    private static String sNomineeName = "";
    private static String sNomineeDOB = "";
    private static String sNRelation = "";
    private static String sPAN = "";

    /**
     * Parsed service reply; stays null until a load succeeds and keeps its last value if a later
     * parse fails.
     */
    private static JSONArray jsonData;
    /**
     * Raw reply of the last update call, reset to empty before each call so a failed call reads as
     * not saved.
     */
    private String updateResult = "";

    /**
     * Each SOAP action string is the namespace followed by the matching method name.
     */
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-service.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/GetPersonalInfoByID";
    private final String SOAP_ACTION2 = "http://tempuri.org/UpdatePersonalInfoByID";
    private final String METHOD_SPNAME = "GetPersonalInfoByID";
    private final String METHOD_SPNAME2 = "UpdatePersonalInfoByID";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProfileDetailFragment() {

    }

    /**
     * Runs before onCreateView, so the load started here may finish before or after the view
     * exists; onPostExecute checks getView for that reason.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The item id picks which section fillFields shows and doubles as the update mode.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment
            // arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        // Without a user id no load starts here and the fields keep whatever an earlier instance
        // left in them.
        if (getArguments().containsKey(ARG_User_ID)) {
            // Load the User ID
            UserID = getArguments().getString(ARG_User_ID);
            sUserID = UserID;
            new ShowPFInfo(0).execute();
            // The task runs asynchronously, so this logs the name as it stood before the load,
            // usually the empty string on first use.
            Log.d("Profile sUserName",sName);

        }
    }

    /**
     * Builds the screen from the current static values; fresher values arrive later through
     * onPostExecute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        final View rootView = inflater.inflate(R.layout.fragment_profile_detail, container, false);
        // Cancel and OK act on all four rows; which rows are editable is decided by the Change
        // listener set in fillFields.
        final  Button cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        final  Button okButton = (Button) rootView.findViewById(R.id.btnOK);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Puts each row being edited back to its text view; typed text stays in the
                // EditText until fillFields refills it.
                if(rootView.findViewById(R.id.et1).getVisibility()==View.VISIBLE)
                {
                    rootView.findViewById(R.id.txtValue1).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.et1).setVisibility(View.GONE);
                }
                if(rootView.findViewById(R.id.et2).getVisibility()==View.VISIBLE)
                {
                    rootView.findViewById(R.id.txtValue2).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.et2).setVisibility(View.GONE);
                }
                if(rootView.findViewById(R.id.et3).getVisibility()==View.VISIBLE)
                {
                    rootView.findViewById(R.id.txtValue3).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.et3).setVisibility(View.GONE);
                }
                if(rootView.findViewById(R.id.et4).getVisibility()==View.VISIBLE)
                {
                    rootView.findViewById(R.id.txtValue4).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.et4).setVisibility(View.GONE);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save happens only on Yes; No and dismissing the prompt change nothing.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                // All four edit fields are read whether visible or not; hidden
                                // ones still hold the values fillFields put there, so unchanged
                                // rows are sent with their current values.
                                eParam1 = ((EditText) rootView.findViewById(R.id.et1)).getText().toString();
                                eParam2 = ((EditText) rootView.findViewById(R.id.et2)).getText().toString();
                                eParam3 = ((EditText) rootView.findViewById(R.id.et3)).getText().toString();
                                eParam4 = ((EditText) rootView.findViewById(R.id.et4)).getText().toString();

                                ((TextView) rootView.findViewById(R.id.txtValue1)).setText(((EditText) rootView.findViewById(R.id.et1)).getText().toString());
                                ((TextView) rootView.findViewById(R.id.txtValue2)).setText(((EditText) rootView.findViewById(R.id.et2)).getText().toString());
                                ((TextView) rootView.findViewById(R.id.txtValue3)).setText(((EditText) rootView.findViewById(R.id.et3)).getText().toString());
                                ((TextView) rootView.findViewById(R.id.txtValue4)).setText(((EditText) rootView.findViewById(R.id.et4)).getText().toString());
                                // The section id is sent as the update mode, so id 2 saves
                                // Address, City, State and Pin.
                                Log.d("mItem id", mItem.id);
                                // The save runs in the background; the text views below already
                                // show the typed values before the service answers.
                                new ShowPFInfo(1).execute();

                                // Returns the rows to display mode, the same steps as Cancel.
                                if(rootView.findViewById(R.id.et1).getVisibility()==View.VISIBLE)
                                {
                                    rootView.findViewById(R.id.txtValue1).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.et1).setVisibility(View.GONE);
                                }
                                if(rootView.findViewById(R.id.et2).getVisibility()==View.VISIBLE)
                                {
                                    rootView.findViewById(R.id.txtValue2).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.et2).setVisibility(View.GONE);
                                }
                                if(rootView.findViewById(R.id.et3).getVisibility()==View.VISIBLE)
                                {
                                    rootView.findViewById(R.id.txtValue3).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.et3).setVisibility(View.GONE);
                                }
                                if(rootView.findViewById(R.id.et4).getVisibility()==View.VISIBLE)
                                {
                                    rootView.findViewById(R.id.txtValue4).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.et4).setVisibility(View.GONE);
                                }

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                // Needs the hosting activity, so OK only works while the fragment is attached.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

            }
        });


        // A second load from the view; it redraws through fillFields when finished because getView
        // is then set.
        new ShowPFInfo(0).execute();

        // Shows the values held now, which may be empty or from an earlier load.
        fillFields(rootView);
        return rootView;
    }

    // Fill titles, values and edit fields for the selected section.
    private void fillFields(final View rootView) {
        // With no section selected nothing is filled and the Change button keeps no listener.
        if (mItem != null) {
            // The id must be a numeric string; "1" gives Basic Details, while a non-numeric id
            // throws NumberFormatException.
            switch (Integer.parseInt(mItem.id))
            {
                // Basic details: name, father name, date of birth and mobile number.
                case 1:
                    Log.d("Profile Text Name", sName);
                    ((TextView) rootView.findViewById(R.id.tvTitle)).setText("Basic Details");
                    ((TextView) rootView.findViewById(R.id.txtTitle1)).setText("Name");
                    ((TextView) rootView.findViewById(R.id.txtTitle2)).setText("Father Name");
                    ((TextView) rootView.findViewById(R.id.txtTitle3)).setText("Date of Birth");
                    ((TextView) rootView.findViewById(R.id.txtTitle4)).setText("Mobile No.");
                    ((TextView) rootView.findViewById(R.id.txtValue1)).setText(sName);
                    ((TextView) rootView.findViewById(R.id.txtValue2)).setText(sFatherName);
                    ((TextView) rootView.findViewById(R.id.txtValue3)).setText(sDOB);
                    ((TextView) rootView.findViewById(R.id.txtValue4)).setText(sMobile);
                    ((EditText) rootView.findViewById(R.id.et1)).setText(sName);
                    ((EditText) rootView.findViewById(R.id.et2)).setText(sFatherName);
                    ((EditText) rootView.findViewById(R.id.et3)).setText(sDOB);
                    ((EditText) rootView.findViewById(R.id.et4)).setText(sMobile);
                    ((Button) rootView.findViewById(R.id.btnChange)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In this section only Father Name and Date of Birth become editable;
                            // Name and Mobile stay as text, yet OK still sends their filled
                            // values.
                            rootView.findViewById(R.id.txtValue2).setVisibility(View.GONE);
                            rootView.findViewById(R.id.txtValue3).setVisibility(View.GONE);
                            rootView.findViewById(R.id.et2).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.et3).setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                // Locality details, with all four rows editable.
                case 2:
                    ((TextView) rootView.findViewById(R.id.tvTitle)).setText("Locality Details");
                    ((TextView) rootView.findViewById(R.id.txtTitle1)).setText("Address");
                    ((TextView) rootView.findViewById(R.id.txtTitle2)).setText("City");
                    ((TextView) rootView.findViewById(R.id.txtTitle3)).setText("State");
                    ((TextView) rootView.findViewById(R.id.txtTitle4)).setText("Pin");
                    ((TextView) rootView.findViewById(R.id.txtValue1)).setText(sAddress);
                    ((TextView) rootView.findViewById(R.id.txtValue2)).setText(sCity);
                    ((TextView) rootView.findViewById(R.id.txtValue3)).setText(sState);
                    ((TextView) rootView.findViewById(R.id.txtValue4)).setText(sPin);
                    ((EditText) rootView.findViewById(R.id.et1)).setText(sAddress);
                    ((EditText) rootView.findViewById(R.id.et2)).setText(sCity);
                    ((EditText) rootView.findViewById(R.id.et3)).setText(sState);
                    ((EditText) rootView.findViewById(R.id.et4)).setText(sPin);
                    ((Button) rootView.findViewById(R.id.btnChange)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootView.findViewById(R.id.txtValue1).setVisibility(View.GONE);
                            rootView.findViewById(R.id.txtValue2).setVisibility(View.GONE);
                            rootView.findViewById(R.id.txtValue3).setVisibility(View.GONE);
                            rootView.findViewById(R.id.txtValue4).setVisibility(View.GONE);
                            rootView.findViewById(R.id.et1).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.et2).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.et3).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.et4).setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                // Account details, with all four rows editable; the rows show sAccountNo,
                // sBankName, sBranchName and sIFSCode as onPostExecute filled them.
                case 3:
                    ((TextView) rootView.findViewById(R.id.tvTitle)).setText("Account Details");
                    ((TextView) rootView.findViewById(R.id.txtTitle1)).setText("Account No.");
                    ((TextView) rootView.findViewById(R.id.txtTitle2)).setText("Bank Name");
                    ((TextView) rootView.findViewById(R.id.txtTitle3)).setText("Branch Name");
                    ((TextView) rootView.findViewById(R.id.txtTitle4)).setText("IFS Code");
                    ((TextView) rootView.findViewById(R.id.txtValue1)).setText(sAccountNo);
                    ((TextView) rootView.findViewById(R.id.txtValue2)).setText(sBankName);
                    ((TextView) rootView.findViewById(R.id.txtValue3)).setText(sBranchName);
                    ((TextView) rootView.findViewById(R.id.txtValue4)).setText(sIFSCode);

                    ((EditText) rootView.findViewById(R.id.et1)).setText(sAccountNo);
                    ((EditText) rootView.findViewById(R.id.et2)).setText(sBankName);
                    ((EditText) rootView.findViewById(R.id.et3)).setText(sBranchName);
                    ((EditText) rootView.findViewById(R.id.et4)).setText(sIFSCode);
                    ((Button) rootView.findViewById(R.id.btnChange)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootView.findViewById(R.id.txtValue1).setVisibility(View.GONE);
                            rootView.findViewById(R.id.txtValue2).setVisibility(View.GONE);
                            rootView.findViewById(R.id.txtValue3).setVisibility(View.GONE);
                            rootView.findViewById(R.id.txtValue4).setVisibility(View.GONE);
                            rootView.findViewById(R.id.et1).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.et2).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.et3).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.et4).setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                // Any id other than 1, 2 or 3, for example 4, shows nominee data; row 2 is hidden,
                // but et2 still holds the nominee date of birth, which OK sends as Param2.
                default:
                    ((TextView) rootView.findViewById(R.id.tvTitle)).setText("Other Details");
                    ((TextView) rootView.findViewById(R.id.txtTitle1)).setText("Nominee");
                    ((TextView) rootView.findViewById(R.id.txtTitle2)).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.txtTitle3)).setText("Relation");
                    ((TextView) rootView.findViewById(R.id.txtTitle4)).setText("PAN No.");
                    ((TextView) rootView.findViewById(R.id.txtValue1)).setText(sNomineeName);
                    ((TextView) rootView.findViewById(R.id.txtValue2)).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.txtValue3)).setText(sNRelation);
                    ((TextView) rootView.findViewById(R.id.txtValue4)).setText(sPAN);

                    ((EditText) rootView.findViewById(R.id.et1)).setText(sNomineeName);
                    ((EditText) rootView.findViewById(R.id.et2)).setText(sNomineeDOB);
                    ((EditText) rootView.findViewById(R.id.et3)).setText(sNRelation);
                    ((EditText) rootView.findViewById(R.id.et4)).setText(sPAN);
                    ((Button) rootView.findViewById(R.id.btnChange)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nominee and Relation are always editable here; PAN depends on its
                            // current length.
                            rootView.findViewById(R.id.txtValue1).setVisibility(View.GONE);
                            rootView.findViewById(R.id.txtValue3).setVisibility(View.GONE);
                            rootView.findViewById(R.id.et1).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.et3).setVisibility(View.VISIBLE);
                            // A PAN is editable only while it is not a full 10 characters
                            if (sPAN.trim().length() != 10) {
                                // For example a stored PAN "ABCDE" (5 characters) opens et4, while
                                // a 10-character one keeps et4 hidden and OK resends the stored
                                // value.
                                rootView.findViewById(R.id.txtValue4).setVisibility(View.GONE);
                                rootView.findViewById(R.id.et4).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
            }

        }
    }

    /**
     * Fetches the record for the given id through the service's UserName parameter and stores the
     * parsed reply in jsonData; network, SOAP and JSON errors propagate to the caller.
     */
    public void getUserName(String sUserName) throws IOException, XmlPullParserException, JSONException {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);

        PropertyInfo pi = new PropertyInfo();
        request.addProperty("UserName", sUserName);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 encode the request in the form an ASP.NET service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        httpTransport.call(SOAP_ACTION, envelope);
        // The service answers with one string value holding the JSON text.
        SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
        // If the reply is not a JSON array this throws and jsonData keeps its previous content.
        jsonData = new JSONArray(response.toString());

    }
    /**
     * Sends one section's four values with the section id as mode; errors are caught, so the only
     * sign of failure is updateResult staying empty.
     */
    public void UpdatePersonalInfo(String tUserID, String tMode, String tParam1, String tParam2, String tParam3, String tParam4){
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME2);
        PropertyInfo pi = new PropertyInfo();
        Log.d("Update Parameter tUserID", tUserID);
        Log.d("Update Parameter Mode", tMode);
        Log.d("Update Parameter Param1", tParam1);
        Log.d("Update Parameter Param2", tParam2);
        Log.d("Update Parameter Param3", tParam3);
        Log.d("Update Parameter Param4", tParam4);

        // Parameter names must match the service's UpdatePersonalInfoByID signature.
        request.addProperty("UserID", tUserID);
        request.addProperty("Mode", tMode);
        request.addProperty("Param1", tParam1);
        request.addProperty("Param2", tParam2);
        request.addProperty("Param3", tParam3);
        request.addProperty("Param4", tParam4);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);

        // Cleared first so an exception leaves the empty string rather than the previous reply.
        updateResult = "";
        try {
            httpTransport.call(SOAP_ACTION2, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            updateResult = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background worker for both service calls: type 0 loads the record, type 1 saves the edited
     * section and then reloads it.
     */
    private class ShowPFInfo extends AsyncTask<String, Void, String> {
        private ProgressDialog pd;
        /**
         * Chosen at construction; onPostExecute also uses it to decide whether to redraw or report
         * a failed save.
         */
        private int wType = 0;
        public ShowPFInfo(int t){
            wType = t;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait... working");
            pd.setTitle("Working");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        /**
         * Runs off the main thread, where Android requires network calls to be made; results
         * travel back through the static fields, not the return value.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                if(wType == 0)
                    getUserName(sUserID);
                else {
                    // The reload after saving refreshes jsonData, so onPostExecute stores what the
                    // service now holds.
                    UpdatePersonalInfo(sUserID, mItem.id, eParam1, eParam2, eParam3, eParam4);
                    // read the values back, so that the saved ones are shown from now on
                    getUserName(sUserID);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // onPostExecute ignores the result and reads jsonData and updateResult instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Null only when no load has succeeded yet; then the fields keep their current
                // values.
                if (jsonData != null) {
                    // Only the first object is read; an empty array throws here and no field
                    // changes.
                    JSONObject personalInfo = jsonData.getJSONObject(0);
                    // A missing key throws midway, leaving the fields before it updated and those
                    // after it as they were.
                    sName = personalInfo.getString("Applicant Name");
                    sCity = personalInfo.getString("City");
                    sMobile = personalInfo.getString("Contact No");
                    sFatherName = personalInfo.getString("FatherName");
                    sDOB = personalInfo.getString("Date Of Birth");
                    sAddress = personalInfo.getString("Address");
                    sState = personalInfo.getString("State");
                    sPin = personalInfo.getString("Pin");
                    sAccountNo = personalInfo.getString("Account No");
                    sBankName = personalInfo.getString("Branch Name");
                    sBranchName = personalInfo.getString("BranchCode");
                    sIFSCode = personalInfo.getString("IFSC");
                    sNomineeName = personalInfo.getString("Coapplicant Name");
                    sNomineeDOB = personalInfo.getString("Coapplicant Date Of Birth");
                    sNRelation = personalInfo.getString("CoRelation");
                    sPAN = personalInfo.getString("PAN No");

                    Log.d("pfinfo Detail", personalInfo.getString("Applicant Name"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A load redraws only when the view exists; without a view onCreateView draws the
            // fields when it runs.
            if (wType == 0 && getView() != null) {
                fillFields(getView());
            }
            // On a confirmed save, a reply of "True" in any letter case, the rows already show the
            // typed text, so nothing is redrawn; otherwise they are refilled from the reloaded
            // record and an error is shown.
            if (wType == 1 && !updateResult.equalsIgnoreCase("True") && getView() != null) {
                // not saved: show the values as they stand and say so
                fillFields(getView());
                new AlertDialog.Builder(getActivity()).setMessage("Error while saving the details, retry again")
                        .setPositiveButton("OK", null).show();
            }

            // Closes the dialog in every path, including after caught exceptions.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

    }
}
