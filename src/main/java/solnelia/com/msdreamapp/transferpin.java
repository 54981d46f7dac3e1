/*
 * Lets a member transfer pins to another member once a one-time password from the server has been
 * entered correctly. Each SOAP call here uses ksoap2 and is started from an AsyncTask's
 * doInBackground. When the recipient field loses focus, findSponsorName looks up the name, and the
 * result enables or disables the transfer button. Pressing that button runs classOTPExpress, which
 * stores the server's OTP and opens a dialog. A matching entry in that dialog starts
 * classUploadImage, which sends the transfer and shows the reply. Fields such as SPName, OTP,
 * responsedata and mailStatus carry each background result to its onPostExecute, and the static
 * UserID, set by newInstance, is the sender for every request.
 */
package solnelia.com.msdreamapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class transferpin extends Fragment {
    /**
     * The request body is built from NAMESPACE and a method name, and the HTTP header carries the
     * matching SOAP_ACTION. Each SOAP_ACTION below is NAMESPACE followed by its paired method
     * name.
     */
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.example/membersapi.asmx?WSDL";

    private final String SOAP_ACTION = "http://tempuri.org/TransferPin";
    private final String METHOD_SPNAME = "TransferPin";


    private final String SOAP_ACTION2 = "http://tempuri.org/SetOTPExpress";
    private final String METHOD_SPNAME2 = "SetOTPExpress";

    private final String SOAP_ACTION3 = "http://tempuri.org/GetSponsorNameById";
    private final String METHOD_SPNAME3 = "GetSponsorNameById";

    private final String SOAP_ACTION_RESEND = "http://tempuri.org/ResendOTP";
    private final String METHOD_NAME_RESEND = "ResendOTP";

    private final String SOAP_ACTION_SENDMAIL = "http://tempuri.org/SendMailForOTP";
    private final String METHOD_NAME_SENDMAIL = "SendMailForOTP";


    /**
     * Static, so the latest SendMailForOTP reply is shared across instances. sendmail writes it on
     * the background thread, and AsyncSendMail.onPostExecute reads it.
     */
    public static String mailStatus = "";

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Holds the last OTP returned by SetOTPExpress and stays null until a call succeeds. The OTP
     * dialog's OK button compares the typed code against it.
     */
    private String OTP;
    /**
     * The static timer and resend button belong to the most recently opened OTP dialog.
     * Golden_Timer.onFinish reveals whichever button is stored here.
     */
    private static Golden_Timer golden_timer;
    private static Button btnResendOTP;
    /**
     * Holds the sender's membership number. It is static, so the value newInstance sets is visible
     * to the fragment it returns. It is sent as UserName in the OTP, transfer, resend and mail
     * requests, and it is used to reject transfers to oneself.
     */
    private static String UserID;

    private Uri fileUri;
    private ImageView btnUploadToServer, btnCancel;
    private EditText txtAcNo, txtUserID;
    private TextView txtName;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    private static final String TAG = "Image Capture";
    /**
     * Holds the text shown after a transfer: either the server reply or the error message
     * UploadImage builds when the call fails.
     */
    private String responsedata;
    private JSONArray jsonData;
    /**
     * Holds the recipient name from GetSponsorNameById, or "Error" when the call fails.
     * findSponsorName.onPostExecute reads it.
     */
    String SPName;
    /**
     * Message label of the current OTP dialog, assigned in classOTPExpress.onPostExecute and
     * filled in by AsyncSendMail.
     */
    TextView lblMsg;
    private String ImageData;

    public transferpin() {
        // Required empty public constructor
    }


    /**
     * An instance method that returns a fresh fragment and sets the static UserID, so every
     * instance sees the new id. No Bundle arguments are set.
     */
    public transferpin newInstance(String param1) {
        transferpin fragment = new transferpin();
        UserID = param1;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_transferpin, container, false);
        //Intiating Element Widgets
        btnUploadToServer = (ImageView) view.findViewById(R.id.btn_upload);
        txtAcNo = (EditText) view.findViewById(R.id.txtAcNo);
        txtUserID = (EditText) view.findViewById(R.id.txtUserID);
        txtName = (TextView) view.findViewById(R.id.txtName);

        // Validates the recipient when the field loses focus, so the button state follows the last
        // value entered.
        txtUserID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An empty field counts as a wrong number. A value equal to the sender's own
                    // id after trimming, ignoring case, is refused before any lookup: " ab12 " is
                    // refused when UserID is "AB12".
                    if (txtUserID.getText().toString() != "" && txtUserID.getText().length() != 0) {
                        if (txtUserID.getText().toString().trim().equalsIgnoreCase(UserID)) {
                            txtName.setText("Own Membership No.");
                            txtName.setTextColor(Color.RED);
                            btnUploadToServer.setEnabled(false);
                        } else {
                            // Any other value is looked up off the UI thread, and the task's
                            // onPostExecute decides whether the button is enabled.
                            new findSponsorName(getActivity()).execute();
                        }

                    } else {
                        txtName.setText("Wrong Membership No.");
                        txtName.setTextColor(Color.RED);
                        btnUploadToServer.setEnabled(false);
                    }
                }
            }
        });

        //request an OTP before the pins are transferred
        btnUploadToServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transfer does not start here; it starts only after the OTP dialog accepts
                // the code.
                classOTPExpress otpExpress = new classOTPExpress(getActivity());
                otpExpress.execute();
            }
        });
        return view;
    }

    /**
     * A blocking network call, so it runs from classOTPExpress.doInBackground rather than the UI
     * thread. It asks SetOTPExpress to issue an OTP for userName with MType 4 and keeps the reply
     * text in OTP. On any failure the exception is only printed and OTP keeps its earlier value.
     */
    public void SetOTPExpress(String userName) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME2);
        PropertyInfo propertyInfo = new PropertyInfo();
        request.addProperty("UserName", userName);
        request.addProperty("MType", 4);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 serialize the request in the form an ASP.NET web service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        SoapPrimitive response = null;
        try {
            ht.call(SOAP_ACTION2, envelope);
            // The cast expects a simple value; a complex reply throws ClassCastException, which
            // the catch absorbs.
            response = (SoapPrimitive) envelope.getResponse();

            Log.d("Output IMage", "OTP received");
            this.OTP = response.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the TransferPin request with pins as Pins, the recipient as ToUser and the sender as
     * UserName. responsedata is always set afterward, either to the reply or to an error message,
     * so classUploadImage always has text to show.
     */
    public void UploadImage(String UserID, String ToUser, String pins) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        PropertyInfo propertyInfo = new PropertyInfo();
        request.addProperty("Pins", pins);
        request.addProperty("ToUser", ToUser);
        request.addProperty("UserName", UserID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        SoapPrimitive response = null;
        try {
            ht.call(SOAP_ACTION, envelope);
            response = (SoapPrimitive) envelope.getResponse();

            Log.d("Output IMage", response.toString());
            this.responsedata = response.toString();

        } catch (Exception e) {
            e.printStackTrace();
            this.responsedata = "Error :" + e.getMessage() + " Kindly Contact to Administrator";
        }
    }

    /**
     * Shows a cancelable alert with a single OK button. Because it builds a dialog, callers
     * running on a background thread wrap it in runOnUiThread.
     */
    public void msgbox(String title, String msgbox) {
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(msgbox);
        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dlgAlert.create().dismiss();
            }
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Looks up the name for membership number spid. Any failure stores "Error", the same text
     * findSponsorName treats as an unknown member, so a server reply of "Error" in any letter case
     * is handled the same way.
     */
    public void getSponsorName(String spid) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME3);
        PropertyInfo propertyInfo = new PropertyInfo();
        request.addProperty("SPID", spid);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        SoapPrimitive response = null;
        try {
            ht.call(SOAP_ACTION3, envelope);
            response = (SoapPrimitive) envelope.getResponse();
            this.SPName = response.toString();
        } catch (Exception e) {
            this.SPName = "Error";
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send the OTP again; the reply is only logged.
     */
    public void resendotp(String UserName) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_RESEND);
        request.addProperty("UserName", UserName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        SoapPrimitive response = null;
        try {
            ht.call(SOAP_ACTION_RESEND, envelope);
            response = (SoapPrimitive) envelope.getResponse();
            Log.e("Response Staus Resnd", response.toString());
        } catch (final Exception e) {
            // This runs on the AsyncResend background thread, so the error alert is posted to the
            // UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    msgbox("SAMPLE APP - login", "Error :" + e.getMessage() + " Kindly Contact to Administrator");
                }
            });
        }

    }

    /**
     * Sends SendMailForOTP with MailType 1 and stores the reply text in mailStatus for
     * AsyncSendMail to show. On failure mailStatus becomes an empty string and an alert is posted
     * to the UI thread.
     */
    public void sendmail(String UserName) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SENDMAIL);
        PropertyInfo propertyInfo = new PropertyInfo();
        request.addProperty("UserName", UserName);
        request.addProperty("MailType", 1);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        SoapPrimitive response = null;
        try {
            ht.call(SOAP_ACTION_SENDMAIL, envelope);
            response = (SoapPrimitive) envelope.getResponse();
            Log.e("Response Staus Resnd", response.toString());
            mailStatus = response.toString();
            Log.e("LOging Status String", mailStatus);
        } catch (final Exception e) {
            mailStatus = "";
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    msgbox("SAMPLE APP - login", "Error :" + e.getMessage() + " Kindly Contact to Administrator");
                }
            });
        }

    }


    // Transfers the pins once the OTP has been confirmed
    private class classUploadImage extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public classUploadImage(Context context) {
            this._context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads both fields when the task runs, so any edits made after the OTP dialog opened
            // are the values sent. The result travels through responsedata, not the return value.
            UploadImage(UserID, txtUserID.getText().toString(), txtAcNo.getText().toString());
            return null;
        }

        //on Pre Execute Section
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            // Cancelling the progress dialog goes through onCancelled, which calls cancel(true). A
            // cancelled AsyncTask skips onPostExecute, so no result is shown.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    classUploadImage.this.onCancelled();
                    classUploadImage.this.pd.dismiss();
                }
            });
            pd.show();
        }

        //onCancelled = destroy the async task if user want to destroy it;
        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        //Operation After DoINBackGround Method;
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The fragment may have been detached while the call ran, and without an activity no
            // dialog can be built.
            if (getActivity() == null) return;
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Connectivity is checked only after the call. When ConnectionDetector reports no
            // connection, the network alert is shown in place of the result.
            ConnectionDetector con = new ConnectionDetector(getActivity());
            if (!con.isConnectingToInternet()) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            try {
                msgbox("SAMPLE APP", responsedata);
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception", e.getMessage());
            }
        }

    }

    /**
     * Resolves the typed recipient number to a name and enables the transfer button only when a
     * name comes back.
     */
    private class findSponsorName extends AsyncTask<String, Void, String> {

        private Context _context;

        public findSponsorName(Context context) {
            this._context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            // The field is read again here, so the lookup uses its text as of when the task runs.
            getSponsorName(txtUserID.getText().toString());
            return SPName;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (getActivity() == null) return;
            ConnectionDetector con = new ConnectionDetector(getActivity());
            if (!con.isConnectingToInternet()) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            try {
                // "Error" is the marker getSponsorName stores on failure; anything else is shown
                // in green as the recipient's name.
                if (SPName.equalsIgnoreCase("Error")) {
                    txtName.setText("Wrong Member ID");
                    txtName.setTextColor(Color.RED);
                    btnUploadToServer.setEnabled(false);
                } else {
                    txtName.setText(SPName);
                    txtName.setTextColor(Color.GREEN);
                    btnUploadToServer.setEnabled(true);
                }
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception", e.getMessage());
            }
        }
    }

    /**
     * Counts down for the time passed to its constructor, then shows the static resend button;
     * ticks do nothing. For example, new Golden_Timer(20 * 1000, 1000) reveals the button after 20
     * seconds.
     */
    public class Golden_Timer extends CountDownTimer {

        public Golden_Timer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            btnResendOTP.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Requests an OTP for the sender and, when that finishes, opens the dialog that gates the
     * transfer.
     */
    private class classOTPExpress extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public classOTPExpress(Context context) {
            this._context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            SetOTPExpress(UserID);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (getActivity() == null) return;
            if (pd.isShowing()) {
                pd.dismiss();
            }
            ConnectionDetector con = new ConnectionDetector(getActivity());
            if (!con.isConnectingToInternet()) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            try {
                final Dialog otpdialog = new Dialog(_context);
                otpdialog.setTitle("One Time Password");
                otpdialog.setContentView(R.layout.otpdialog);
                // Not cancelable, so only Cancel or a correct code closes it.
                otpdialog.setCancelable(false);
                Button btnCancel = (Button) otpdialog.findViewById(R.id.btnCancel);
                Button btnOK = (Button) otpdialog.findViewById(R.id.btnOK);
                final EditText txtOTP = (EditText) otpdialog.findViewById(R.id.txtUserName);
                // lblMsg and btnResendOTP are kept in fields so AsyncSendMail and Golden_Timer can
                // reach this dialog's widgets.
                lblMsg = (TextView) otpdialog.findViewById(R.id.lblMsg);
                btnResendOTP = (Button) otpdialog.findViewById(R.id.btn_resendOTP);

                // The resend button stays hidden for the first 20 seconds (20 * 1000 ms, ticking
                // every 1000 ms) until Golden_Timer.onFinish shows it.
                btnResendOTP.setVisibility(View.GONE);
                golden_timer = new Golden_Timer(20 * 1000, 1000);
                golden_timer.start();
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otpdialog.dismiss();
                    }
                });
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed code is compared against the stored OTP, ignoring case. If no
                        // OTP was ever received, OTP is null and every entry is refused.
                        if (txtOTP.getText().toString().equalsIgnoreCase(OTP)) {
                            otpdialog.dismiss();
                            classUploadImage uploadImage = new classUploadImage(getActivity());
                            uploadImage.execute();
                        } else {
                            msgbox("SAMPLE APP", "Wrong OTP Provided");
                            // The field is cleared so the next attempt starts empty, and the
                            // dialog stays open.
                            txtOTP.setText("");
                        }
                    }
                });
                btnResendOTP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden on every press so it cannot be tapped again while a request runs.
                        btnResendOTP.setVisibility(View.GONE);
                        // A press while the label reads "Resend OTP" asks for a new code, relabels
                        // the button and restarts the 20-second timer. A press with any other
                        // label mails the request instead; no timer is restarted on that path, so
                        // the button then stays hidden.
                        if (btnResendOTP.getText().toString().equalsIgnoreCase("Resend OTP")) {
                            AsyncResend asyncResend = new AsyncResend(getActivity());
                            asyncResend.execute();

                            btnResendOTP.setText("Mail And Ask to Admin");
                            golden_timer = new Golden_Timer(20 * 1000, 1000);
                            golden_timer.start();
                        } else {
                            AsyncSendMail asyncSendMail = new AsyncSendMail(getActivity());
                            asyncSendMail.execute();
                        }
                    }
                });
                otpdialog.show();
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception", e.getMessage());
            }
        }
    }

    //Mail Send To the Office ....

    private class AsyncSendMail extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public AsyncSendMail(Context context) {
            this._context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs sendmail for the sender; the result comes back through the static mailStatus.
            sendmail(UserID);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            // Not cancelable, so the user waits for the mail request to finish.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Shows the server's reply in the OTP dialog's message area, or an empty label if
                // sendmail failed.
                lblMsg.setVisibility(View.VISIBLE);
                Log.e("Mail Status String", mailStatus);
                lblMsg.setText(mailStatus.toString());

            } catch (Exception e) {
                // Any exception while updating the label, such as a null lblMsg, shows a generic
                // alert instead.
                msgbox("SAMPLE APP - login", "Error While Login Kindly Contact to Administrator");
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    // AsyncFor Resend OTP ....

    private class AsyncResend extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public AsyncResend(Context context) {
            this._context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs resendotp; nothing is returned, and resendotp reports its own failures.
            resendotp(UserID);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Only the progress dialog is closed; the resend reply is not shown.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                msgbox("SAMPLE APP - login", "Error While Login Kindly Contact to Administrator");
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


}
