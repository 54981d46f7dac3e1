/*
 * Runs the member login screen. A tap on the login image copies the entered id and password into
 * static fields, then starts AsyncCallWS, which calls the SOAP Login method on a background
 * thread. The reply decides what happens next: "Error" shows a failure message, "SUCCESS" stores
 * the user id and opens HomePage2, and any other reply is treated as a one-time password that the
 * user must confirm in a dialog. In that dialog, Golden_Timer reveals a resend button after 20
 * seconds. Its first press calls ResendLogin, and later presses call SendMailForOTP and show the
 * reply in lblMsg.
 */
package solnelia.com.msdreamapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winsontan520.wversionmanager.library.WVersionManager;

import solnelia.com.msdreamapp.util.Constants;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class login extends Activity {

    private static int SPLASH_TIME_OUT = 10000;
    private static String UserName;
    /**
     * loginStatus holds the reply of the most recent Login or ResendLogin call. It is written on
     * the background thread and read in onPostExecute. A failed call only logs, so the field keeps
     * its previous value, which is null before any call has succeeded.
     */
    private static String Password, loginStatus, doj;
    /**
     * This field is replaced each time the timer is restarted from the resend button. It is
     * cancelled and cleared only when the OTP entered is correct.
     */
    private static Golden_Timer golden_timer;
    public String Account_no;
    public String Messgae1;
    public String sBranch, sLacNo, sType, sAccNo, sPassword, sUID, sUSER, sUserID, sCustNo, sCFY, sSID;

    /**
     * SOAP_ACTION is NAMESPACE followed by the method name. Each of the three request methods
     * pairs one action with its method name and posts to the single URL below.
     */
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.member-club.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/Login";
    private final String METHOD_NAME = "Login";


    private final String SOAP_ACTION_RESEND = "http://tempuri.org/ResendLogin";
    private final String METHOD_NAME_RESEND = "ResendLogin";


    private final String SOAP_ACTION_SENDMAIL = "http://tempuri.org/SendMailForOTP";
    private final String METHOD_NAME_SENDMAIL = "SendMailForOTP";

    ProgressDialog progressDialog;
    boolean task;
    TextView lblMsg;
    /**
     * sendmail writes this field and AsyncSendMail copies it into lblMsg. It is static, so it
     * keeps the last mail reply across instances of this activity.
     */
    public static String mailStatus = "";

    EditText edt_uname, edt_passw, edt_Accnt;
    ImageView buttonloginb;
    InputMethodManager imm;
    TextView tv_forgetpassword, login_header, tnC;
    String Messgae;
    CheckBox show_password;
    /**
     * This field is static so that Golden_Timer.onFinish can reach the button. It is assigned when
     * the OTP dialog is built, and the timer is only started after that.
     */
    private static Button btnResendOTP;


    ImageView btn_new_user, btn_support, btn_emi, back, logo, btn_helpline, terms_condition;

    /**
     * The order matters: the transition and window flags are applied first, then the version check
     * starts, and only then does bindview set the layout and wire the controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.view_to_left,
                R.anim.view_to_right);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // These flags keep the soft keyboard hidden when the screen opens and run the screen
        // fullscreen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Starts the library's update check against the configured content URL. It is kicked off
        // before the layout exists, so it does not depend on any view below.
        WVersionManager versionManager = new WVersionManager(this);
        versionManager.setVersionContentUrl("http://www.member-club.example/version.txt");
        versionManager.setUpdateUrl("http://www.member-club.example/app.apk");
        versionManager.checkVersion();
        bindview();
    }

    /**
     * Sends a blocking SOAP Login request with the name, the password and a fixed loopback IPADD.
     * It has no return value; its only output is loginStatus. It must run off the main thread,
     * because Android rejects network calls on the UI thread, so it is called only from
     * AsyncCallWS.doInBackground. Any exception is logged and swallowed.
     */
    public void dologin(String uname, String password) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        PropertyInfo unameno = new PropertyInfo();
        request.addProperty("UserName", uname);
        request.addProperty("Password", password);
        request.addProperty("IPADD", "127.0.0.1");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Setting dotNet makes ksoap2 encode the request in the form expected by .NET ASMX
        // services.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The service is expected to return a single string. Any other response shape throws
            // here and ends up in the catch, leaving loginStatus unchanged.
            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
            loginStatus = sa.toString();

        } catch (Exception e) {
            Log.e("Login Error", e.toString());
        }
    }

    /**
     * Uses the same envelope setup as dologin but sends only the user name to ResendLogin. The
     * reply overwrites loginStatus.
     */
    public void resendotp(String uname) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_RESEND);
        PropertyInfo unameno = new PropertyInfo();
        request.addProperty("UserName", uname);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(SOAP_ACTION_RESEND, envelope);

            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
            loginStatus = sa.toString();

        } catch (Exception e) {
            Log.e("Login Error", e.getMessage());
        }
    }

    /**
     * Asks the service to mail the OTP, with MailType fixed at 1. The reply goes to mailStatus
     * rather than loginStatus, so the login result is left untouched.
     */
    public void sendmail(String uname) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SENDMAIL);
        PropertyInfo unameno = new PropertyInfo();
        request.addProperty("UserName", uname);
        request.addProperty("MailType", 1);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(SOAP_ACTION_SENDMAIL, envelope);
            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
            Log.e("Response Staus Resnd", sa.toString());
            mailStatus = sa.toString();
            Log.e("LOging Status String", mailStatus);

        } catch (Exception e) {
            Log.e("Login Error", e.getMessage());
        }
    }

    /**
     * The icon reflects status: a done icon when true, a clear icon when false. Pressing OK
     * finishes the activity, so the no-internet alert in bindview closes the login screen.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        alertDialog.setIcon((status) ? R.drawable.ic_done_blue_24dp : R.drawable.ic_clear_red_24dp);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Unlike showAlertDialog, pressing OK here only dismisses the dialog and the activity stays
     * open. This is the dialog used for wrong credentials and a wrong OTP.
     */
    public void msgbox(String title, String message) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                login.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // closing dialog
                        arg0.dismiss();
                    }
                });
        alertDialogBuilder.setCancelable(true);
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return;
    }

    /**
     * The layout must be set before any findViewById call. The connectivity check runs first, but
     * it does not stop the rest of the binding; the screen stays usable until the user presses OK
     * on the alert.
     */
    private void bindview() {
        setContentView(R.layout.login);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            showAlertDialog(login.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }

        buttonloginb = (ImageView) findViewById(R.id.buttonlogin);
        btn_new_user = (ImageView) findViewById(R.id.btn_new_user);
        btn_support = (ImageView) findViewById(R.id.btn_support);
        btn_helpline = (ImageView) findViewById(R.id.btn_helpline);
        btn_emi = (ImageView) findViewById(R.id.btn_emi);
        logo = (ImageView) findViewById(R.id.logo);
        LinearLayout ly = (LinearLayout) findViewById(R.id.ly_login);
        show_password = (CheckBox) findViewById(R.id.show_password);
        ImageView bannerImg = (ImageView) findViewById(R.id.banner);
        back = (ImageView) findViewById(R.id.back);

        // The back container and the back image both simply finish the activity.
        findViewById(R.id.back_ly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
        // OR-ing the flag adds the underline while keeping the paint flags the view already has.
        tv_forgetpassword.setPaintFlags(tv_forgetpassword.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        edt_uname = (EditText) findViewById(R.id.txtUserName);
        edt_passw = (EditText) findViewById(R.id.txtPassword);
        edt_Accnt = (EditText) findViewById(R.id.txtPassword);
        login_header = (TextView) findViewById(R.id.login_header);
        tnC = (TextView) findViewById(R.id.tnC);

        login_header.setTypeface(Constants.Arrial_narro);
        edt_uname.setTypeface(Constants.helveiticaNeuecondensed_Cn);
        edt_passw.setTypeface(Constants.helveiticaNeuecondensed_Cn);
        tv_forgetpassword.setTypeface(Constants.Arrial_narro);
        tnC.setTypeface(Constants.Arrial_narro);
        // Switches the password field's input type when the checkbox changes. Typefaces are set
        // again after each switch because setInputType with a password variation can replace the
        // field's typeface.
        show_password.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    edt_passw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    edt_uname.setTypeface(Constants.helveiticaNeuecondensed_Cn);
                    edt_passw.setTypeface(Constants.helveiticaNeuecondensed_Cn);
                } else {
                    edt_passw.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    edt_uname.setTypeface(Constants.helveiticaNeuecondensed_Cn);
                    edt_passw.setTypeface(Constants.helveiticaNeuecondensed_Cn);
                }
            }
        });
        // The handler only acts when both fields are non-empty; otherwise the tap does nothing and
        // shows no message. The static fields are filled before execute because doInBackground
        // reads them rather than taking parameters.
        buttonloginb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if ((edt_uname.getText().length() != 0
                        && edt_uname.getText().toString() != "" && edt_passw
                        .getText().length() != 0)
                        && (!edt_passw.getText().toString().equals(""))) {

                    // the service expects the member id with a "DW" prefix
                    UserName = "DW" + edt_uname.getText().toString();
                    // Example: the id 12345 with password pw is sent to the service as UserName
                    // DW12345 and Password pw.
                    Password = edt_passw.getText().toString();

                    // A new task is created on every tap because an AsyncTask instance can only be
                    // executed once.
                    new AsyncCallWS(login.this).execute();
                }


            }
        });


        btn_new_user.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden before register opens. The page extra is passed as an
                // empty string.
                imm.hideSoftInputFromWindow(edt_passw.getWindowToken(), 0);
                Intent i = new Intent(login.this, register.class);
                i.putExtra("page", "");
                startActivity(i);
            }
        });


        tv_forgetpassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(edt_passw.getWindowToken(), 0);
                Intent i = new Intent(login.this, null);
                i.putExtra("page", "");
                startActivity(i);
            }
        });
    }

    /**
     * The back key finishes this activity directly and consumes the event. All other keys go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Calls ResendLogin in the background behind a progress dialog that cannot be cancelled. The
     * reply is not shown; on completion the task only dismisses the dialog and rechecks
     * connectivity.
     */
    private class AsyncResend extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public AsyncResend(Context context) {
            _context = context;
        }

        @Override
        protected String doInBackground(String... arg0) {

            resendotp(UserName);
            // This returns whatever resendotp left in loginStatus. If the call failed, that is the
            // earlier Login reply.
            return loginStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // pd is created in onPreExecute, which runs on the UI thread before this method,
                // so it is non-null here.
                if (pd.isShowing())
                    pd.dismiss();

                ConnectionDetector cd = new ConnectionDetector(
                        getApplicationContext());
                if (!cd.isConnectingToInternet()) {
                    showAlertDialog(login.this, "No Internet Connection",
                            "You don't have internet connection.", false);
                }

            } catch (Exception ee) {
                // The message is shown and the activity is finished in the same step.
                msgbox("MEMBER CLUB - login",
                        "Error While Login Kindly Contact to Administrator");
                finish();
            }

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
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Calls SendMailForOTP in the background, then puts mailStatus into lblMsg. lblMsg is the
     * label of the OTP dialog built in AsyncCallWS, and this task is started only from that
     * dialog's resend button.
     */
    private class AsyncSendMail extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public AsyncSendMail(Context context) {
            _context = context;
        }

        @Override
        protected String doInBackground(String... arg0) {

            sendmail(UserName);
            // The returned value is not used. onPostExecute reads mailStatus directly.
            return loginStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing())
                pd.dismiss();

            ConnectionDetector cd = new ConnectionDetector(
                    getApplicationContext());
            if (!cd.isConnectingToInternet()) {
                showAlertDialog(login.this, "No Internet Connection",
                        "You don't have internet connection.", false);
            }
            try {
                // If lblMsg were null, this would throw and lead to the message-and-finish branch.
                lblMsg.setVisibility(View.VISIBLE);
                Log.e("Mail Status String", mailStatus);
                lblMsg.setText(mailStatus);
            } catch (Exception ee) {
                msgbox("MEMBER CLUB - login",
                        "Error While Login Kindly Contact to Administrator");
                finish();
            }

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
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Runs the login call and branches on its reply. The progress dialog is built in the
     * constructor, so the constructor must be called on the UI thread with an activity context.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, String> {
        private ProgressDialog pd;
        private Context _context;


        public AsyncCallWS(Context context) {
            this._context = context;
            pd = new ProgressDialog(_context);
        }

        @Override
        protected String doInBackground(String... params) {
            dologin(UserName, Password);
            // Returns loginStatus, but onPostExecute reads the field itself rather than using
            // result.
            return loginStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing())
                pd.dismiss();

            ConnectionDetector cd = new ConnectionDetector(
                    getApplicationContext());
            // Connectivity is checked again after the call. When the device is offline, the shared
            // GlobalClass dialog is used instead of this class's showAlertDialog.
            if (!cd.isConnectingToInternet()) {
                GlobalClass
                        .showAlertDialog2(login.this, "No Internet Connection",
                                "You don't have internet connection.", false);
            } else {
                try {
                    // OTP is a snapshot of the reply taken at this moment. The OK button below
                    // compares against this copy, so later writes to loginStatus do not change the
                    // value expected. A null reply makes the next call throw, and the catch
                    // handles it.
                    String OTP = loginStatus;
                    // The comparisons ignore case, so "error" or "Success" follow the same
                    // branches. Error is tested before success, and everything else becomes the
                    // OTP.
                    if (OTP.equalsIgnoreCase("Error")) {
                        msgbox("MEMBER CLUB - login",
                                "Wrong User Name or Password");
                    } else if (OTP.equalsIgnoreCase("SUCCESS")) {
                        GlobalClass globalObj;
                        // The application context is cast to GlobalClass, which requires the app's
                        // Application class to be GlobalClass. The stored id is the DW-prefixed
                        // name.
                        globalObj = ((GlobalClass) login.this
                                .getApplicationContext());
                        globalObj.SetUserID(UserName);
                        Intent i = new Intent(_context, HomePage2.class);
                        startActivity(i);
                        // Finishing the activity removes the login screen, so back from HomePage2
                        // does not return here.
                        finish();
                    } else {
                        // any other response is the one-time password to be confirmed
                        final Dialog otpdialog = new Dialog(_context);
                        otpdialog.setTitle("One Time Password");
                        otpdialog.setContentView(R.layout.otpdialog);
                        // The dialog cannot be cancelled, so only Cancel or a correct OTP closes
                        // it.
                        otpdialog.setCancelable(false);
                        Button btnCancel, btnOk;
                        EditText txtOTP;
                        btnCancel = (Button) otpdialog
                                .findViewById(R.id.btnCancel);
                        btnOk = (Button) otpdialog.findViewById(R.id.btnOK);
                        txtOTP = (EditText) otpdialog
                                .findViewById(R.id.txtUserName);
                        // lblMsg is stored in a field so that AsyncSendMail can write the mail
                        // reply into this dialog later.
                        lblMsg = (TextView) otpdialog.findViewById(R.id.lblMsg);
                        btnResendOTP = (Button) otpdialog.findViewById(R.id.btn_resendOTP);
                        // The resend button stays hidden until the timer finishes.
                        btnResendOTP.setVisibility(View.GONE);

                        // The timer runs for 20000 ms with 1000 ms ticks. onTick does nothing, so
                        // the only effect is the button appearing after 20 seconds.
                        golden_timer = new Golden_Timer(20000, 1000);
                        golden_timer.start();

                        btnCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                otpdialog.dismiss();
                            }
                        });
                        btnOk.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The typed text is compared to the snapshot OTP ignoring case.
                                // For example, ab12 matches AB12.
                                if (txtOTP.getText().toString()
                                        .equalsIgnoreCase(OTP)) {
                                    otpdialog.dismiss();
                                    GlobalClass globalObj;
                                    globalObj = ((GlobalClass) login.this
                                            .getApplicationContext());
                                    globalObj.SetUserID(UserName);
                                    Intent i = new Intent(_context,
                                            HomePage2.class);
                                    // The timer is cancelled before leaving so that onFinish does
                                    // not run after this screen closes.
                                    golden_timer.cancel();
                                    golden_timer = null;
                                    startActivity(i);
                                    finish();
                                } else {
                                    // On a mismatch the field is cleared and the dialog stays open
                                    // for another try.
                                    msgbox("MEMBER CLUB", "Wrong OTP Provided");
                                    txtOTP.setText("");
                                }

                            }
                        });
                        btnResendOTP.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each press hides the button, and its label picks the action.
                                // While the label reads "Resend OTP", the press resends, relabels
                                // the button and restarts the 20 second timer, so the button
                                // reappears. After that, each press sends the mail; the timer is
                                // not restarted, so the button stays hidden.
                                btnResendOTP.setVisibility(View.GONE);
                                if (btnResendOTP.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                    new AsyncResend(login.this).execute();
                                    btnResendOTP.setText("Mail And Ask to Admin");
                                    golden_timer = new Golden_Timer(20000, 1000);
                                    golden_timer.start();
                                } else {
                                    new AsyncSendMail(login.this).execute();

                                }
                            }
                        });
                        otpdialog.show();
                    }

                } catch (Exception ee) {
                    // This branch covers a null reply and any failure while building the dialog.
                    // The message is shown and the activity is finished.
                    msgbox("MEMBER CLUB - login",
                            "Error While Login Kindly Contact to Administrator");
                    finish();
                }


            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Configures the dialog created in the constructor. The dialog cannot be cancelled and
            // has no progress value.
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * A countdown whose only visible effect is in onFinish. It reveals the static resend button
     * once the full time has elapsed.
     */
    public class Golden_Timer extends CountDownTimer {

        public Golden_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnResendOTP.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
}
