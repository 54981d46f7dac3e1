/*
 * Runs a two-stage payment flow against a SOAP web service: it loads a status for the user, then
 * either registers a sender by date of birth or registers a payment amount, and in both cases
 * confirms the step with a one-time password. Each server call is a plain method that writes its
 * reply into a static String field; an AsyncTask subclass runs that method off the UI thread and
 * then reads the same field in onPostExecute to update the screen. Replies are plain strings, and
 * failures are marked by a "FAILED,message" text. Both OTP dialogs use Golden_Timer to reveal a
 * resend button after a delay. After either verification the status is reloaded, so the layout
 * switches to match the server's new state.
 */
package solnelia.com.msdreamapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IMPSPayment extends Fragment {
    /**
     * Static, so these values are shared by every instance of this fragment and are kept across
     * recreation. The background methods write them and the UI-thread callbacks read them.
     */
    private static String UserID,IMPSStatus,SenderVerificationMSG,SenderID,RowID,RowIDResult,TransVerificationMSG,TransID;
    /**
     * Static view references are replaced on each onCreateView, so they always point at the views
     * of the most recently inflated layout.
     */
    private static ImageView btnSubmit;
    private static DatePicker dtDob;
    private static EditText txtAmount;
    private static LinearLayout lyRegister,lyAmount;
    private static TextView lblHeading;
    private static Button btnResendOTP;
    /**
     * Holds the countdown of the OTP dialog built most recently; each new dialog replaces it with
     * a fresh timer.
     */
    private static Golden_Timer golden_timer;
    /**
     * Set to the message label of whichever OTP dialog was built last.
     */
    TextView lblMsg;
    /**
     * Every SOAP request is built in this namespace and posted to this endpoint; each SOAP_*
     * action below is this namespace followed by the matching METHOD_* name.
     */
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members.example/membersapi.asmx?WSDL";
    private final String SOAP_REGISTER_TRANS = "http://tempuri.org/RegisterTransaction";
    private final String METHOD_REGISTER_TRANS = "RegisterTransaction";
    private final String SOAP_VERIFY_PAYMENT = "http://tempuri.org/VerifyPayment";
    private final String METHOD_VERIFY_PAYMENT = "VerifyPayment";
    private final String SOAP_RESEND_PAYMENT_OTP = "http://tempuri.org/ResendPaymentOTP";
    private final String METHOD_RESEND_PAYMENT_OTP = "ResendPaymentOTP";
    private final String SOAP_REGISTER_SENDER = "http://tempuri.org/RegisterSender";
    private final String METHOD_REGISTER_SENDER = "RegisterSender";
    private final String SOAP_VERIFY_SENDER = "http://tempuri.org/VerifySender";
    private final String METHOD_VERIFY_SENDER = "VerifySender";
    private final String SOAP_RESEND_SENDER_OTP = "http://tempuri.org/ResendSenderOTP";
    private final String METHOD_RESEND_SENDER_OTP = "ResendSenderOTP";
    private final String SOAP_IMPS_STATUS = "http://tempuri.org/IMPSStatus";
    private final String METHOD_IMPS_STATUS = "IMPSStatus";


    /**
     * Stores the user ID both in the static field, for immediate use, and in the arguments Bundle,
     * which Android keeps when it recreates the fragment, so onCreateView can restore it.
     */
    public static IMPSPayment newInstance(String userID) {
        IMPSPayment myFragment = new IMPSPayment();
        UserID = userID;
        Bundle args = new Bundle();
        args.putString("UserID", userID);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores UserID from the arguments, because a fragment that Android recreated skips
        // newInstance and would otherwise keep whatever static value was last set.
        if (getArguments() != null) UserID = getArguments().getString("UserID");
        View rootview = inflater.inflate(R.layout.fragment_impspayment, container, false);
        btnSubmit = (ImageView) rootview.findViewById(R.id.btn_upload);
        txtAmount = (EditText) rootview.findViewById(R.id.txtAmount);
        dtDob = (DatePicker) rootview.findViewById(R.id.dtDOB);
        lyRegister = (LinearLayout) rootview.findViewById(R.id.ly_register);
        lyAmount = (LinearLayout) rootview.findViewById(R.id.ly_amount);
        lblHeading = (TextView) rootview.findViewById(R.id.lblHeading);
        // Clears the status before the reload starts, so a Submit tap made while the request is
        // still running gets the "not loaded yet" message rather than acting on a stale status.
        IMPSStatus = null;
        new classIMPSStatus(getActivity()).execute();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same status that picks the layout also picks the action. With status "0" the
                // DOB form is showing and Submit registers a sender; with any other value the
                // amount form is showing and Submit registers a payment.
                if (IMPSStatus == null) {
                    msgbox("FAILED", "The IMPS status is not loaded yet.");
                } else if (IMPSStatus.trim().equalsIgnoreCase("0")) {
                    new classRegisterSenderID(getActivity()).execute();
                } else {
                    new classRegisterTransaction(getActivity()).execute();
                }
            }
        });
        return rootview;
    }


    /**
     * Runs on the background thread of classIMPSStatus. It stores the reply text in IMPSStatus, or
     * null on any exception, and callers treat null as "not loaded".
     */
    public void IMPSStatusMethod(String userid) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_IMPS_STATUS);
        PropertyInfo propInfo = new PropertyInfo();

        request.addProperty("UserID", userid);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Tells ksoap2 to encode the request the way .NET ASMX services expect, with parameters in
        // the request namespace.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_IMPS_STATUS, envelope);
            // String.valueOf turns a null response into the text "null" instead of throwing, so
            // IMPSStatus is null only when the call itself throws.
            String response_message = String.valueOf(envelope.getResponse());
            Log.d("Output IMage", response_message.toString());
            IMPSStatus = response_message.toString();
        } catch (Exception e) {
            IMPSStatus = null;
            e.printStackTrace();
        }
    }


    /**
     * Sends the OTP the user typed, together with the SenderID saved by
     * NewSenderRegistrationMethod, so it must run after a successful sender registration.
     * classVerifySender splits the reply stored in SenderVerificationMSG at commas into a title
     * and a message.
     */
    public void VerifySenderMethod(String userid, String OTP) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_VERIFY_SENDER);
        PropertyInfo propInfo = new PropertyInfo();

        request.addProperty("UserID", userid);
        request.addProperty("SenderID", SenderID);
        request.addProperty("OTP", OTP);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_VERIFY_SENDER, envelope);
            String response_message = String.valueOf(envelope.getResponse());
            Log.d("Output IMage", response_message.toString());
            SenderVerificationMSG = response_message.toString();
        } catch (Exception e) {
            // Uses the same "title,message" layout as server replies, so classVerifySender can
            // show it with the same split.
            SenderVerificationMSG = "FAILED,Error while verifying the sender. Please try again.";
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to resend the sender OTP for the current SenderID. The reply is only logged;
     * nothing in the UI depends on it.
     */
    public void AsyncSenderMethod(String userid) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_RESEND_SENDER_OTP);
        PropertyInfo propInfo = new PropertyInfo();
        request.addProperty("UserID", userid);
        request.addProperty("SenderID", SenderID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_RESEND_SENDER_OTP, envelope);
            String response_message = String.valueOf(envelope.getResponse());
            Log.d("Resend MSG", response_message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the date picker on the background thread and stores the reply in SenderID. A success
     * reply is kept as the sender ID for verification and resend; on any exception the field holds
     * "FAILED,..." instead.
     */
    public void NewSenderRegistrationMethod(String userid) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_REGISTER_SENDER);
        PropertyInfo propInfo = new PropertyInfo();

        request.addProperty("UserID", userid);
        // DatePicker months count from 0, so 1 is added. For example, 5 March 1990 gives day 5 and
        // month 2, which becomes "05-03-1990".
        request.addProperty("DOB", new DecimalFormat("00").format(dtDob.getDayOfMonth()) + "-" + new DecimalFormat("00").format(dtDob.getMonth() + 1) + "-" + String.valueOf(dtDob.getYear()));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_REGISTER_SENDER, envelope);
            String response_message = String.valueOf(envelope.getResponse());
            Log.d("Output IMage", response_message.toString());
            // SenderID holds either the new ID or a failure text. classRegisterSenderID tells the
            // two apart by looking for "FAILED" in the upper-cased value.
            SenderID = response_message.toString();
        } catch (Exception e) {
            SenderID = "FAILED,Error while registering the sender. Please try again.";
            e.printStackTrace();
        }
    }


    /**
     * Sends the OTP with the RowID and TransID that classRegisterTransaction parsed from the
     * registration reply, so it is meaningful only after that parse. The reply goes to
     * TransVerificationMSG in "title,message" form.
     */
    public void VerifyTransMethod(String userid, String OTP) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_VERIFY_PAYMENT);
        PropertyInfo propInfo = new PropertyInfo();
        request.addProperty("UserID", userid);
        request.addProperty("RowID", RowID);
        request.addProperty("OTP", OTP);
        request.addProperty("TransID", TransID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_VERIFY_PAYMENT, envelope);
            String response_message = String.valueOf(envelope.getResponse());
            Log.d("Trans Verification", response_message.toString());
            TransVerificationMSG = response_message.toString();
        } catch (Exception e) {
            TransVerificationMSG = "FAILED,Error while verifying the payment. Please try again.";
            e.printStackTrace();
        }
    }


    /**
     * Requests a new payment OTP for the current TransID and RowID. The reply is only logged.
     */
    public void AsyncTransMethod(String userid) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_RESEND_PAYMENT_OTP);
        PropertyInfo propInfo = new PropertyInfo();
        request.addProperty("UserID", userid);
        request.addProperty("TransID", TransID);
        request.addProperty("RowID", RowID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_RESEND_PAYMENT_OTP, envelope);
            // A response that is not a SoapPrimitive raises ClassCastException here, which the
            // catch below absorbs like any network error.
            SoapPrimitive response_message = (SoapPrimitive) envelope.getResponse();
            Log.d("Output IMage", response_message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the amount field's text to the server as typed, with no parsing or range check here,
     * and stores the reply in RowIDResult.
     */
    public void NewTransRegistrationMethod(String userid) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_REGISTER_TRANS);
        PropertyInfo propInfo = new PropertyInfo();

        request.addProperty("UserID", userid);
        request.addProperty("Amount", txtAmount.getText().toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_REGISTER_TRANS, envelope);
            // Unlike the other methods this calls toString directly, so a null response throws and
            // falls into the catch, which stores the failure text.
            String response_message = envelope.getResponse().toString();
            Log.d("Output IMage", response_message.toString());
            // A success reply is expected as "TransID,RowID"; classRegisterTransaction splits it
            // in that order.
            RowIDResult = response_message.toString();
        } catch (Exception e) {
            RowIDResult = "FAILED,Error while registering the payment. Please try again.";
            e.printStackTrace();
        }
    }


    /**
     * Loads the status and then shows either the sender registration form or the payment form. It
     * is started from onCreateView and again after each OTP verification.
     */
    private class classIMPSStatus extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public classIMPSStatus(Context c) {
            this._context = c;
        }

        @Override
        protected String doInBackground(String... params) {
            // The work is done by the side effect on the static IMPSStatus; the return value is
            // unused, so onPostExecute receives null.
            IMPSStatusMethod(UserID);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            // The user can dismiss the progress dialog with back, but the request keeps running
            // and onPostExecute still updates the screen.
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            // The dialog may already have been cancelled by the user, so it is dismissed only if
            // it is still showing.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            //Check Internet Connection
            if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            } else {
                // The connectivity check runs only after the call has finished; it decides whether
                // to show the result or the no-connection alert.
                if (IMPSStatus == null) {
                    msgbox("FAILED", "Error while loading the IMPS status. Please try again.");
                } else if (IMPSStatus.trim().equalsIgnoreCase("0")) {
                    lyRegister.setVisibility(View.VISIBLE);
                    lyAmount.setVisibility(View.GONE);
                    btnSubmit.setImageResource(R.drawable.selctor_register);
                    lblHeading.setText("Register for IMPS Payment");
                } else {
                    lyRegister.setVisibility(View.GONE);
                    lyAmount.setVisibility(View.VISIBLE);
                    btnSubmit.setImageResource(R.drawable.submit);
                    lblHeading.setText("New IMPS Payment");
                }
            }
        }
    }


    /**
     * Checks the sender OTP, shows the server's verdict, and then reloads the status so that a
     * registered user moves on to the payment form.
     */
    private class classVerifySender extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;
        private String _OTP;

        public classVerifySender(Context c, String OTP) {
            this._context = c;
            this._OTP = OTP;
        }

        @Override
        protected String doInBackground(String... params) {
            VerifySenderMethod(UserID, _OTP);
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
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            //Check Internet Connection
            if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            } else {
                // The first part of the reply becomes the alert title and the second the message.
                // The reply must contain a comma for index 1 to exist. For example,
                // "FAILED,Invalid OTP" gives title "FAILED" and message "Invalid OTP".
                String strOTP[] = SenderVerificationMSG.split(",");
                msgbox(strOTP[0], strOTP[1]);
                // The status is reloaded whether or not verification succeeded; the server's
                // answer decides which form appears next.
                new classIMPSStatus(getActivity()).execute();
            }
        }
    }


    /**
     * Registers the sender, then either shows the failure text or opens a modal OTP dialog whose
     * OK button starts classVerifySender.
     */
    private class classRegisterSenderID extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public classRegisterSenderID(Context c) {
            this._context = c;
        }

        @Override
        protected String doInBackground(String... params) {
            NewSenderRegistrationMethod(UserID);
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
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            //Check Internet Connection
            if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            } else {
                // Upper-casing makes the test case-insensitive, so "failed" or "Failed" from the
                // server also counts as an error.
                if (SenderID.toUpperCase().contains("FAILED")) {
                    String strOTP[] = SenderID.split(",");
                    msgbox(strOTP[0], strOTP[1]);
                } else {
                    // Built on the task's context because it must be attached to the activity
                    // window.
                    final Dialog otpdialog = new Dialog(_context);
                    otpdialog.setTitle("One Time Password");
                    otpdialog.setContentView(R.layout.otpdialog2);
                    // Not cancelable, so it closes only through the Cancel or OK buttons.
                    otpdialog.setCancelable(false);

                    Button btnCancel = (Button) otpdialog.findViewById(R.id.btnCancel);
                    Button btnOK = (Button) otpdialog.findViewById(R.id.btnOK);
                    final EditText txtOTP = (EditText) otpdialog.findViewById(R.id.txtUserName);
                    lblMsg = (TextView) otpdialog.findViewById(R.id.lblMsg);
                    btnResendOTP = (Button) otpdialog.findViewById(R.id.btn_resendOTP);
                    // Stays hidden until golden_timer finishes, so a resend cannot be requested
                    // right after the first OTP is sent.
                    btnResendOTP.setVisibility(View.GONE);
                    // Runs for 100 seconds in steps of 1 second; only onFinish does anything, so
                    // the resend button appears after 100 seconds.
                    golden_timer = new Golden_Timer(100000, 1000);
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
                            // The dialog closes before verification starts, so a wrong OTP needs a
                            // new registration to get another dialog.
                            otpdialog.dismiss();

                            // The OTP text is read at click time and passed to the task, because
                            // the dialog's views are gone once it is dismissed.
                            new classVerifySender(getActivity(), txtOTP.getText().toString()).execute();


                        }
                    });
                    btnResendOTP.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the button again straight away; only a new Golden_Timer,
                            // started when a new dialog is built, makes it visible again.
                            btnResendOTP.setVisibility(View.GONE);
                            // The resend request is sent only if the button's label reads "Resend
                            // OTP", ignoring case.
                            if (btnResendOTP.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                new AsyncSenderResend(getActivity()).execute();
                            }
                        }
                    });
                    otpdialog.show();


                }
            }
        }
    }


    /**
     * Runs AsyncSenderMethod behind a progress dialog. Afterwards it reports only a missing
     * connection, since the resend reply is not shown.
     */
    private class AsyncSenderResend extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public AsyncSenderResend(Context c) {
            this._context = c;
        }

        @Override
        protected String doInBackground(String... params) {
            AsyncSenderMethod(UserID);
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
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            //Check Internet Connection
            if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            }
        }
    }


    /**
     * Payment counterpart of classVerifySender: it checks the payment OTP, shows the
     * "title,message" reply, and reloads the status.
     */
    private class classTransSender extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;
        private String _OTP;

        public classTransSender(Context c, String OTP) {
            this._context = c;
            this._OTP = OTP;
        }

        @Override
        protected String doInBackground(String... params) {
            VerifyTransMethod(UserID, _OTP);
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
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            //Check Internet Connection
            if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            } else {
                // Same two-part split as the sender verification; the reply needs a comma so that
                // index 1 exists.
                String strOTP[] = TransVerificationMSG.split(",");
                msgbox(strOTP[0], strOTP[1]);
                new classIMPSStatus(getActivity()).execute();
            }
        }
    }


    /**
     * Runs AsyncTransMethod behind a progress dialog. As with the sender resend, it reports only a
     * missing connection.
     */
    private class AsyncTransResend extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public AsyncTransResend(Context c) {
            this._context = c;
        }

        @Override
        protected String doInBackground(String... params) {
            AsyncTransMethod(UserID);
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
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            //Check Internet Connection
            if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            }
        }
    }


    /**
     * Registers the payment amount, parses the IDs from the reply, and opens the OTP dialog whose
     * OK button starts classTransSender.
     */
    private class classRegisterTransaction extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public classRegisterTransaction(Context c) {
            this._context = c;
        }

        @Override
        protected String doInBackground(String... params) {
            NewTransRegistrationMethod(UserID);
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
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            //Check Internet Connection
            if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            } else {
                // Any reply containing "FAILED" in any case is shown as a "title,message" alert,
                // and no IDs are saved.
                if (RowIDResult.toUpperCase().contains("FAILED")) {
                    String strOTP[] = RowIDResult.split(",");
                    msgbox(strOTP[0], strOTP[1]);
                } else {
                    // Splits the success reply into the IDs used by the verify and resend calls.
                    // For example, "T100,R7" sets TransID to "T100" and RowID to "R7".
                    String strOTP[] = RowIDResult.split(",");
                    RowID = strOTP[1];
                    TransID = strOTP[0];
                    // Same modal OTP dialog and layout as the sender flow; only the tasks started
                    // from its buttons differ.
                    final Dialog otpdialog = new Dialog(_context);
                    otpdialog.setTitle("One Time Password");
                    otpdialog.setContentView(R.layout.otpdialog2);
                    otpdialog.setCancelable(false);

                    Button btnCancel = (Button) otpdialog.findViewById(R.id.btnCancel);
                    Button btnOK = (Button) otpdialog.findViewById(R.id.btnOK);
                    final EditText txtOTP = (EditText) otpdialog.findViewById(R.id.txtUserName);
                    lblMsg = (TextView) otpdialog.findViewById(R.id.lblMsg);
                    btnResendOTP = (Button) otpdialog.findViewById(R.id.btn_resendOTP);
                    btnResendOTP.setVisibility(View.GONE);
                    // Replaces any earlier timer reference with a new 100-second countdown that
                    // targets the resend button of this dialog.
                    golden_timer = new Golden_Timer(100000, 1000);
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
                            otpdialog.dismiss();

                            new classTransSender(getActivity(), txtOTP.getText().toString()).execute();


                        }
                    });
                    btnResendOTP.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnResendOTP.setVisibility(View.GONE);
                            if (btnResendOTP.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                new AsyncTransResend(getActivity()).execute();
                            }
                        }
                    });
                    otpdialog.show();
                }
            }
        }
    }


    /**
     * Shows a cancelable alert with the given title and message and a single OK button, attached
     * to the hosting activity.
     */
    public void msgbox(String msgTitle, String body) {
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(msgTitle);
        dlgAlert.setMessage(body);
        dlgAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The shown alert closes when OK is pressed, because an AlertDialog button
                        // dismisses its dialog after the listener returns.
                        dlgAlert.create().dismiss();
                    }
                });

        // Cancelable, so back or a touch outside the alert also closes it.
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }


    // Shows the resend button once the countdown has run out
    private class Golden_Timer extends CountDownTimer {

        /**
         * The total duration and the tick interval are both in milliseconds, as CountDownTimer
         * requires.
         */
        public Golden_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Intentionally empty: no countdown is displayed, and only the final expiry matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {


        }

        @Override
        public void onFinish() {
            btnResendOTP.setVisibility(View.VISIBLE);
        }
    }

}
