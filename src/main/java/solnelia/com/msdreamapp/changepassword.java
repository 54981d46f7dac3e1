/*
 * Lets a member change their password. The view shows the stored user name, and Submit checks that
 * the new and confirm fields match before starting a background task. That task calls the
 * ChangePassword SOAP operation with the user name and the old and new password text, and stores
 * the raw reply in returnValue, which onPostExecute compares with "True" to choose a success or
 * error message. Cancel swaps this fragment for DashBoard in the same container and records the
 * change on the back stack. The user name comes from a static field that newInstance sets, so
 * newInstance must run before the view is built.
 */
package solnelia.com.msdreamapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class changepassword extends Fragment {
    /**
     * Static, so it is shared by every instance; whatever newInstance last stored is shown and
     * sent.
     */
    private static String UserID;
    private static JSONArray jsonData;

    //Change Password Initialisation
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.members-portal.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/ChangePassword";
    private final String METHOD_SPNAME = "ChangePassword";
    /**
     * Written on the background thread by fnchangepassword and read on the UI thread in
     * onPostExecute; an empty string means no reply.
     */
    String returnValue = "";

    //User Settings
    private EditText txtOldPassword;
    private EditText txtNewPassword;
    private EditText txtNewRpassword;
    private ImageView btnSubmit;
    private ImageView btnCancel;
    private TextView txtUserID;

    /**
     * Sets the shared static user name that the view and the request read, then returns a fresh
     * fragment.
     */
    public changepassword newInstance(String userID) {
        changepassword fragment = new changepassword();
        UserID = userID;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View FragView = inflater.inflate(R.layout.fragment_changepassword, container, false);

        txtOldPassword = (EditText) FragView.findViewById(R.id.edt_old_pass);
        txtNewPassword = (EditText) FragView.findViewById(R.id.edt_new_pass);
        txtNewRpassword = (EditText) FragView.findViewById(R.id.edt_conf_pass);
        btnSubmit =(ImageView)FragView.findViewById(R.id.btn_submit);
        btnCancel =(ImageView)FragView.findViewById(R.id.btn_cancel);
        txtUserID =(TextView)FragView.findViewById(R.id.edt_userid);
        // Shows the user name whose password this screen changes.
        txtUserID.setText(UserID);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the new and confirm fields are compared, by exact string equality; two
                // empty fields are equal, so they still start the request.
                if(txtNewPassword.getText().toString().equals(txtNewRpassword.getText().toString())){
                    new classchangepassword(getActivity()).execute();
                }else{
                    msgbox("MEMBER PORTAL", "New Password and Confirm Password must match");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment in its parent container, found through the parent of this
                // fragment's root view, and adds the change to the back stack so Back returns
                // here.
                Fragment fm=new DashBoard();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(((ViewGroup) (getView().getParent())).getId(), fm);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return FragView;
    }

    /**
     * Shows a one-button alert with the given title and text on the current activity.
     */
    public void msgbox(String caption, String msg) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(caption);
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
     * Reads the old and new password fields, sends them with UserName as three request properties,
     * and keeps the reply as text in returnValue.
     */
    public void fnchangepassword() {

        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        PropertyInfo pi = new PropertyInfo();
        request.addProperty("UserName", UserID);
        request.addProperty("oldPassword", txtOldPassword.getText().toString());
        request.addProperty("newPassword", txtNewPassword.getText().toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        // Reset first so a failed call leaves an empty string, which onPostExecute treats as an
        // error.
        returnValue = "";
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            returnValue = response.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a blocking progress dialog, sends the change request in the background, then reports
     * the outcome on the UI thread.
     */
    private class classchangepassword extends AsyncTask<String, Void, String> {
        /**
         * Progress Dialog Box
         */
        ProgressDialog pd;
        /**
         * Variable for Context or Activity
         */
        private Context _context;

        @Override
        protected String doInBackground(String... params) {
            fnchangepassword();
            return null;
        }

        public classchangepassword(Context context) {
            _context = context;
        }

        @Override
        protected void onPreExecute() {
            /**
             * Show Progress Dialog Box
             */
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            // Not cancelable, so the dialog stays on screen until the request finishes.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            /**
             *  Dismiss Progress Dialog Box
             */
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            ConnectionDetector conn = new ConnectionDetector(
                    getActivity());
            // Connectivity is checked only after the request has run; when offline this alert
            // replaces the result message.
            if (conn.isConnectingToInternet() == false) {

                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            } else {

                // Success only when the reply text is True in any letter case, e.g. "true"; an
                // empty value from a failed call, or any other reply, shows the error message.
                if (returnValue.equalsIgnoreCase("True")) {
                    msgbox("MEMBER PORTAL", "Password Changed Successfully");
                } else {
                    msgbox("MEMBER PORTAL", "Error while changing password, retry again");
                }
            }
        }
    }
}
