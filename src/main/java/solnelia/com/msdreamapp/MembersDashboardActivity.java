/*
 * Shows the logged-in member's dashboard. onCreate reads the user ID from GlobalClass and starts
 * two AsyncTasks, getPfInfo and getDownlineStatus, each with its own progress dialog. Their
 * background steps call getUserName and getUserDownlineStatus, which fetch JSON arrays from the
 * GetPersonalInfoByID and GetDownlineStatus operations and store them in static fields, or null on
 * any failure. Each onPostExecute fills its text views from the stored array and then dismisses
 * its dialog. The options menu opens other screens, passing a ListType string to Downline.
 */
package solnelia.com.msdreamapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MembersDashboardActivity extends Activity {
    TextView txtMemberID, txtMemberName, txtCapping, txtTotalLeft, txtTotalRight, txtMonthLeft, txtMonthRight;
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-portal.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/GetPersonalInfoByID";
    private final String SOAP_ACTION2 = "http://tempuri.org/GetDownlineStatus";
    private final String METHOD_SPNAME = "GetPersonalInfoByID";
    private final String METHOD_CHECKBLANKSIDE = "GetDownlineStatus";
    /**
     * These fields are static, so they are shared by every instance of this activity. Each task
     * overwrites its array in the background before its own onPostExecute reads it.
     */
    private static String UserID;
    private static JSONArray jsonData;
    private static JSONArray jsonStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members_dashboard);

        GlobalClass globalObj = (GlobalClass)getApplicationContext();
        // MPIN stores this ID after a successful login.
        UserID = globalObj.GetUserID();

       Log.d("UserID", UserID);

        txtMemberID = (TextView)findViewById(R.id.txtDashUserID);
        txtMemberID.setText(UserID);
        txtMemberName = (TextView)findViewById(R.id.txtDashMemberName);
        txtCapping = (TextView)findViewById(R.id.txtDashCapping);
        // The two tasks touch separate fields and separate views, so neither depends on the other
        // finishing first.
        new getPfInfo(MembersDashboardActivity.this).execute();

        new getDownlineStatus(MembersDashboardActivity.this).execute();

        // This runs right after the tasks are queued and before getPfInfo fills in the name, so it
        // logs the layout's initial text.
        Log.d("Current User Name", txtMemberName.getText().toString());
    }
    /**
     * Fetches the member's personal-info record by sending UserID as the UserName property and
     * parsing the reply as a JSON array into jsonData. Any failure, whether network, non-primitive
     * reply or invalid JSON, sets jsonData to null, which getPfInfo reports as an error.
     */
    public void getUserName() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        request.addProperty("UserName", UserID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            jsonData = new JSONArray(response.toString());

        } catch (Exception e) {
            jsonData = null;
            e.printStackTrace();
        }

    }
    /**
     * Same pattern as getUserName, but for GetDownlineStatus: the parsed array goes to jsonStatus,
     * and any failure sets it to null.
     */
    public void getUserDownlineStatus() {
        SoapObject oRequest = new SoapObject(NAMESPACE, METHOD_CHECKBLANKSIDE);
        oRequest.addProperty("UserName", UserID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(oRequest);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION2, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            jsonStatus = new JSONArray(response.toString());

        } catch (Exception e) {
            jsonStatus = null;
            e.printStackTrace();
        }


    }
    private class getDownlineStatus extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public getDownlineStatus(Context context) {
            this._context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {
            getUserDownlineStatus();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            JSONObject DoctorJson;
            try {
                // Only the first element is read. An empty array throws JSONException, which is
                // only printed and leaves the views unchanged. A null array from a failed call
                // throws NullPointerException, which shows the error dialog instead.
                DoctorJson = jsonStatus.getJSONObject(0);

                // The views are looked up here rather than in onCreate, because they are only
                // needed once data arrives.
                txtTotalLeft = (TextView)findViewById(R.id.txtDashTotalLeft);
                txtTotalRight = (TextView)findViewById(R.id.txtDashTotalRight);
                txtMonthLeft = (TextView)findViewById(R.id.txtDashMonthLeft);
                txtMonthRight = (TextView)findViewById(R.id.txtDashMonthRight);
                TextView txtPreLeft = (TextView)findViewById(R.id.txtDashCFLeft);
                TextView txtPreRight = (TextView)findViewById(R.id.txtDashCFRight);

                // getString throws JSONException on a missing key; views set before that key keep
                // their new text, and later ones stay unchanged.
                txtTotalLeft.setText(DoctorJson.getString("Left"));
                txtTotalRight.setText(DoctorJson.getString("Right"));
                txtMonthLeft.setText(DoctorJson.getString("NL"));
                txtMonthRight.setText(DoctorJson.getString("NR"));
                txtPreLeft.setText(DoctorJson.getString("PL"));
                txtPreRight.setText(DoctorJson.getString("PR"));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                GlobalClass.showAlertDialog2(MembersDashboardActivity.this, "Error", "Error while getting data.", false);
            }
            // This sits after both catches, so the dialog closes whether the data loaded or not.
            if(pd.isShowing()){
                pd.dismiss();
            }
        }
    }
    private class getPfInfo extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public getPfInfo(Context context) {
            this._context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {
            getUserName();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            JSONObject DoctorJson;
            // A null array shows the error dialog, and the loop condition below then skips every
            // row.
            if (jsonData == null)
                GlobalClass.showAlertDialog2(MembersDashboardActivity.this, "Error", "Error while getting data.", false);
            // Each row is applied in turn, so when there are several rows the last one's name,
            // capping and DOJ win. A row missing a key stops at that key and keeps whatever was
            // already set.
            for (int i = 0; jsonData != null && i < jsonData.length(); i++)
            {
                try {
                    DoctorJson = jsonData.getJSONObject(i);
                    txtMemberName.setText(DoctorJson.getString("Applicant Name"));
                    txtCapping.setText(DoctorJson.getString("capping"));
                    // The name and DOJ are kept in GlobalClass so that other screens can read them
                    // without another request.
                    GlobalClass globalObj = (GlobalClass)getApplicationContext();
                    globalObj.SetUserName(DoctorJson.getString("Applicant Name"));
                    globalObj.SetUserDOJ(DoctorJson.getString("DOJ"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(pd.isShowing()){
                pd.dismiss();
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.members_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        if (id == R.id.action_settings) {
            // Starts a new copy of this dashboard on top, which repeats both requests.
            Intent objIntent = new Intent(this, MembersDashboardActivity.class);
            startActivity(objIntent);
        }
        if (id == R.id.logout) {
            // SetUserID(null) is called on a newly constructed GlobalClass, not on the application
            // object cast in onCreate.
            GlobalClass globalObj = new GlobalClass();
            globalObj.SetUserID(null);

            Intent objIntent = new Intent(this, login.class);
            // If a login activity already exists in the task, CLEAR_TOP finishes every activity
            // above it so it comes to the front.
            objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(objIntent);
        }
        if (id == R.id.Complete) {
            Intent objIntent = new Intent(this, Downline.class);
            // Complete, LeftDownline and RightDownline pass ListType as the strings "0", "1" and
            // "2"; Downline decides what each one selects.
            objIntent.putExtra("ListType", "0");
            startActivity(objIntent);
        }
        if (id == R.id.LeftDownline) {
            Intent objIntent = new Intent(this, Downline.class);
            objIntent.putExtra("ListType", "1");
            startActivity(objIntent);
        }
        if (id == R.id.RightDownline) {
            Intent objIntent = new Intent(this, Downline.class);
            objIntent.putExtra("ListType", "2");
            startActivity(objIntent);
        }
        if (id == R.id.mnuChangePassword) {
            Intent objIntent = new Intent(this, SettingsActivity.class);
            startActivity(objIntent);
        }
        if (id == R.id.TreeView) {
            Intent objIntent = new Intent(this, TreeView.class);
            startActivity(objIntent);
        }
        if (id == R.id.mnuUsedPins) {
            Intent objIntent = new Intent(this, UsedPins.class);
            startActivity(objIntent);
        }
        if (id == R.id.mnumyProfile) {
            Intent objIntent = new Intent(this, ProfileListActivity.class);
            startActivity(objIntent);
        }
        return super.onOptionsItemSelected(item);
    }
}
