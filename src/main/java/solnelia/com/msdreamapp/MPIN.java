/*
 * Logs a member in with a four-character PIN tied to this device. Tapping the login image starts
 * AsyncCallWS, but only when exactly four characters are entered. Its background step calls
 * ExpressLogin, which sends the PIN and the telephony device ID to the LoginByIMEI SOAP operation
 * and stores the reply in the shared NewUserID field. onPostExecute then reads that field on the
 * UI thread: a reply of "Error" shows a message box, and any other reply is saved as the user ID
 * in GlobalClass before HomePage2 opens. The nested transformation classes show every PIN
 * character as an asterisk.
 */
package solnelia.com.msdreamapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MPIN extends Activity {
    private ImageView btnback;
    private EditText mPin1;
    private ImageView btnLogin;
    /**
     * Written by ExpressLogin on the background thread and read by onPostExecute on the UI thread.
     * It is only assigned when the SOAP call succeeds, so a failed call leaves null on a first
     * attempt, or the previous reply on a later one.
     */
    private String NewUserID;
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-portal.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/LoginByIMEI";
    private final String METHOD_SPNAME = "LoginByIMEI";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);

        // The connection check only warns: the listeners below are still set up, and the dialog's
        // OK button finishes this activity.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        // check for Internet status
        if (!isInternetPresent) {
            // Internet connection is not present
            // Ask user to connect to Internet
            showAlertDialog(MPIN.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }
        btnback = (ImageView) findViewById(R.id.back);
        mPin1 = (EditText) findViewById(R.id.editText);
        btnLogin = (ImageView) findViewById(R.id.btnlogin);
        mPin1.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other length makes the tap do nothing and shows no message, so three or five
                // characters never reach the server.
                if (mPin1.length()==4)
                {
                    new AsyncCallWS(MPIN.this).execute();
                }
            }
        });
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * status only picks the icon: true gives the blue done icon and false the red clear icon.
     * Pressing OK finishes this activity, which returns the user to the previous screen.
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
     * Runs ExpressLogin off the UI thread. The params are ignored, and the value handed to
     * onPostExecute is the same NewUserID field that onPostExecute reads directly.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public AsyncCallWS(Context context) {
            this._context = context;
        }
        @Override
        protected String doInBackground(String... params) {
            ExpressLogin();

            return NewUserID;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try
            {
                // Any exception from the dialog, for example when its window is already gone, is
                // swallowed so that the reply is still handled below.
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }
            catch(Exception ex)
            {

            }
            // The connection is checked again after the call, so a lost connection shows the
            // warning instead of judging the reply; the return skips both the login and the
            // wrong-PIN message.
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean isInternetPresent = cd.isConnectingToInternet();

            // check for Internet status
            if (!isInternetPresent) {
                // Internet connection is not present
                // Ask user to connect to Internet
                showAlertDialog(MPIN.this, "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            try {
                // The comparison ignores case, so "ERROR" also counts as a wrong PIN. When
                // NewUserID is still null, this call throws NullPointerException, which the catch
                // below logs.
                if (NewUserID.equalsIgnoreCase("Error")) {
                    msgbox("MEMBER APP - Express Login", "Wrong MPIN for this device");
                } else {
                    // The cast requires GlobalClass to be the registered application class;
                    // otherwise it throws ClassCastException, which the NullPointerException catch
                    // does not handle.
                    GlobalClass globalObj = (GlobalClass)getApplicationContext();
                    globalObj.SetUserID(NewUserID);
                    Intent objIntent = new Intent(_context, HomePage2.class);
                    startActivity(objIntent);
                    // Finishing after starting HomePage2 removes the PIN screen from the back
                    // stack.
                    finish();
                }
            } catch (NullPointerException ex) {
                Log.e("Null Pointer Exception", ex.getMessage());
            }
        }

        @Override
        protected void onCancelled(String message) {
            super.onCancelled(message);
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            // Cancelling with the back key runs the listener below. Calling onCancelled directly
            // does not mark the task as cancelled, so the background call keeps running and
            // onPostExecute still handles its reply.
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onCancelled();
                    pd.dismiss();
                }
            });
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
     * Builds a LoginByIMEI request with MPIN and IMEI properties, posts it as a SOAP 1.1 envelope,
     * and stores the reply text in NewUserID. It makes a blocking network call, which is why it is
     * called from doInBackground. Exceptions from the call, or from casting the reply, are printed
     * and leave NewUserID unchanged. The device-ID lookup sits outside the try, so its exceptions
     * are not caught here.
     */
    public  void  ExpressLogin() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);

        TelephonyManager phoneManager = (TelephonyManager)   getSystemService(Context.TELEPHONY_SERVICE);

        request.addProperty("MPIN", mPin1.getText().toString());
        request.addProperty("IMEI", phoneManager.getDeviceId());
        Log.d("IMEI Detail",phoneManager.getDeviceId());
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // The dotNet flag makes ksoap2 format the parameters the way ASP.NET .asmx services
        // expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // The cast assumes the operation returns a single simple value; a complex reply throws
            // ClassCastException, which the catch below absorbs.
            SoapPrimitive  response = (SoapPrimitive ) envelope.getResponse();
            NewUserID=response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Unlike showAlertDialog, this has no icon and can be dismissed with the back key. Only the OK
     * button finishes the activity, while cancelling leaves the PIN screen open for another try.
     */
    public void msgbox(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        alert.setCancelable(true);
        AlertDialog alertDlg = alert.create();

        alertDlg.show();

    }
    //Password mask
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new AsteriskPasswordTransformationMethod.PasswordCharSequence(source);
        }

        /**
         * Length comes from the real text, so the cursor and layout match what was typed, while
         * charAt hides every character.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }
            public char charAt(int index) {
                return '*'; // Every character is shown as an asterisk
            }
            public int length() {
                return mSource.length(); // Return default
            }
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

}
