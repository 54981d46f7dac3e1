/*
 * Fetches one member's personal details and downline counts through two SOAP calls and shows them
 * in a summary dialog. The caller supplies a context and the member ID, then runs the task.
 * doInBackground calls getUserName and then getUserDownlineStatus, each filling static fields.
 * onPostExecute closes the progress dialog, checks connectivity and builds the dialog from those
 * fields. A failed call clears TeamUserName or TeamUserTL, and onPostExecute tests both before
 * reading any field. The same context is used for the progress dialog, the connection check and
 * the summary dialog.
 */
package solnelia.com.msdreamapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class showUserDetail extends  AsyncTask<String, Void, String> {

    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.members-host.example/membersapi.asmx?WSDL";

    private final String SOAP_ACTION = "http://tempuri.org/GetPersonalInfoByID";
    private final String SOAP_ACTION2 = "http://tempuri.org/GetDownlineStatus";

    private final String METHOD_SPNAME = "GetPersonalInfoByID";
    private final String METHOD_SPNAME2 = "GetDownlineStatus";

    private String _tUserID;
    /**
     * Shared by both calls and by every instance; it holds whichever reply was parsed last.
     */
    private static JSONArray jsonData;
    private Context _context;
    private ProgressDialog pd;

    /**
     * All result fields are static, so each new task overwrites what the previous one stored.
     */
    private static String TeamUserName;
    private static String TeamUserID;
    private static String TeamUserDOJ;
    private static String TeamUserCity;
    private static String TeamUserContact;
    private static String TeamUserStatus,TeamUserDOA;
    private static String TeamUserTL,TeamUserTR,TeamUserCFL,TeamUserCFR,TeamUserML,TeamuserMR;

    public showUserDetail(Context context, String tempUserID) {
        this._context = context;
        this._tUserID = tempUserID;
    }

    /**
     * Sends the ID under the parameter name UserName and reads the first element of the returned
     * array.
     */
    public void getUserName(String userID) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        PropertyInfo pi;
        pi = new PropertyInfo();
        request.addProperty("UserName", userID);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
            // Only the first element of the returned array is read; an empty array throws and is
            // caught here, clearing the name so that no earlier member's details are shown.
            jsonData = new JSONArray(result.toString());
            JSONObject json_data = jsonData.getJSONObject(0);
            // Every key must be present; if any getString fails, the catch clears TeamUserName, so
            // a non-null name means all of these fields were filled.
            TeamUserName =  json_data.getString("Applicant Name");
            TeamUserStatus =  json_data.getString("isApproved");
            TeamUserDOA =  json_data.getString("DOA2");
            TeamUserDOJ =  json_data.getString("DOJ");
            // TeamUserID is the ID that was requested, not a value read from the reply.
            TeamUserID = userID;
            TeamUserCity = json_data.getString("City");
            TeamUserContact = json_data.getString("Contact No");
        } catch (Exception e) {
            e.printStackTrace();
            TeamUserName = null;
        }
    }

    /**
     * Same request shape as getUserName, sent to GetDownlineStatus; it reads six counts from the
     * first element of the returned array.
     */
    public void getUserDownlineStatus(String userID) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME2);
        PropertyInfo pi;
        pi = new PropertyInfo();
        request.addProperty("UserName", userID);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.call(SOAP_ACTION2, soapEnvelope);
            SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
            jsonData = new JSONArray(result.toString());
            JSONObject json_data = jsonData.getJSONObject(0);
            TeamUserTL =  json_data.getString("Left");
            TeamUserTR =  json_data.getString("Right");
            TeamUserCFL =  json_data.getString("PL");
            TeamUserCFR =  json_data.getString("PR");
            TeamUserML = json_data.getString("NL");
            TeamuserMR = json_data.getString("NR");
        } catch (Exception e) {
            e.printStackTrace();
            // Only TeamUserTL is cleared; onPostExecute tests it alone to detect that this call
            // failed.
            TeamUserTL = null;
        }
    }

    @Override
    protected String doInBackground(String... args) {
        // The two calls run one after the other on the background thread; a failure in the first
        // does not stop the second.
        getUserName(_tUserID);
        getUserDownlineStatus(_tUserID);
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // cancel(true) interrupts the background thread if it is still running. Once the task is
        // cancelled, AsyncTask skips onPostExecute, so no summary dialog appears.
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(_context);
        pd.setTitle("Please wait...");
        // Cancelable, so the back key closes the dialog and fires the cancel listener below.
        pd.setCancelable(true);
        pd.setMessage("Processing");
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Calling onCancelled here cancels the task itself; the dialog is then dismissed
                // explicitly.
                onCancelled();
                pd.dismiss();
            }
        });
        pd.show();

    }

    @Override
    protected void onPostExecute(String success) {
        super.onPostExecute(success);
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // get Internet status
        ConnectionDetector cd = new ConnectionDetector(_context);

        // Check for internet connection
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            GlobalClass.showAlertDialog2(_context, "No Internet Connection",
                    "You don't have internet connection.", false);
            return;
        }
        // Either call failed: say so instead of showing another member's or missing details.
        if (TeamUserName == null || TeamUserTL == null) {
            GlobalClass.showAlertDialog2(_context, "Error", "Error while getting data.", false);
            return;
        }

        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each findViewById below must match an id in the treeusersummary layout, or the setText
        // calls that follow throw.
        dialog.setContentView(R.layout.treeusersummary);
        TextView txtTML = (TextView) dialog.findViewById(R.id.txtTML);
        TextView txtTMR = (TextView) dialog.findViewById(R.id.txtTMR);

        TextView txtCFL = (TextView) dialog.findViewById(R.id.txtCFL);
        TextView txtCFR = (TextView) dialog.findViewById(R.id.txtCFR);
        TextView txtNL = (TextView) dialog.findViewById(R.id.txtNL);
        TextView txtNR = (TextView) dialog.findViewById(R.id.txtNR);

        TextView txtTUserName = (TextView) dialog.findViewById(R.id.txtTUserName);
        TextView txtTUserID = (TextView) dialog.findViewById(R.id.txtTUserID);
        ImageView imgActive = (ImageView) dialog.findViewById(R.id.imgActive);
        TextView txtUserDOJ = (TextView) dialog.findViewById(R.id.txtUserDOJ);
        TextView txtUserCity = (TextView) dialog.findViewById(R.id.txtUserCity);

        // The counts are shown in pairs: Left and Right in TML and TMR, PL and PR in CFL and CFR,
        // NL and NR in NL and NR.
        txtTML.setText(TeamUserTL);
        txtTMR.setText(TeamUserTR);
        txtCFL.setText(TeamUserCFL);
        txtCFR.setText(TeamUserCFR);
        txtNL.setText(TeamUserML);
        txtNR.setText(TeamuserMR);

        // Name and city are upper-cased for display; both are non-null here because the name check
        // above passed.
        txtTUserName.setText(TeamUserName.toUpperCase());
        txtTUserID.setText(TeamUserID);
        txtUserCity.setText(TeamUserCity.toUpperCase());

        // org.json's getString turns a JSON null into the text "null", so an unset activation date
        // arrives as that word and is shown in red as Not Active.
        if (TeamUserDOA.equalsIgnoreCase("null")) {
            TeamUserDOA = "Not Active";
            txtUserDOJ.setTextColor(Color.RED);
            txtUserDOJ.setText("Not Active");
        } else {
            txtUserDOJ.setText("Active From: " + TeamUserDOA);
        }
        Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
        Button btnTree = (Button) dialog.findViewById(R.id.btnShowTree);
        // The tree button is hidden in this summary, leaving only OK, which just closes the
        // dialog.
        btnTree.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Any isApproved text other than "Yes" (case ignored) shows the inactive icon.
        if (TeamUserStatus.equalsIgnoreCase("Yes")) {
            imgActive.setImageResource(R.drawable.user_check);
        } else {
            imgActive.setImageResource(R.drawable.user_delete);
        }
        dialog.show();
        return;
    }

}
