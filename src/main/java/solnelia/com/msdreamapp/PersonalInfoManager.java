/*
 * Loads and updates a member's personal record over SOAP. The constructor stores the ID and
 * immediately calls getUserName, which makes a blocking network call, so construction must happen
 * off the Android UI thread; its exceptions pass to the caller. getUserName copies fields of the
 * first JSON record into the public string fields, which start as empty strings.
 * UpdatePersonalInfo sends a mode and four string parameters, and returns true only when the reply
 * text equals "True" ignoring case, or false on any exception.
 */
package solnelia.com.msdreamapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PersonalInfoManager {
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-portal.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/GetPersonalInfoByID";
    private final String SOAP_ACTION2 = "http://tempuri.org/UpdatePersonalInfoByID";
    private final String METHOD_SPNAME = "GetPersonalInfoByID";
    private final String METHOD_SPNAME2 = "UpdatePersonalInfoByID";
    /**
     * Callers read these after construction. Each holds the server's text once its key has been
     * read, and stays empty otherwise.
     */
    public String sUserID = "", sName = "", sFatherName = "", sDOB = "", sMobile = "", sAddress = "", sCity = "", sState = "", sPin = "", sAccountNo = "", sBankName = "", sBranchName = "", sIFSCode = "", sNomineeName = "", sNomineeDOB = "", sNRelation = "", sPAN = "";
    private JSONArray jsonData;


    public PersonalInfoManager(String UserID) throws JSONException, XmlPullParserException, IOException {
        sUserID = UserID;
        getUserName(UserID);
    }
    /**
     * This version throws instead of catching, so a network, XML or JSON error reaches the caller.
     * An empty array fails at index 0, and because the fields are assigned in order, a missing key
     * throws partway through and leaves the later fields with their earlier values.
     */
    public void getUserName(String UserID) throws IOException, XmlPullParserException, JSONException {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        request.addProperty("UserName", UserID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.call(SOAP_ACTION, envelope);
        SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
        jsonData = new JSONArray(response.toString());
        JSONObject oJSONObject;
        oJSONObject = jsonData.getJSONObject(0);
        sName = oJSONObject.getString("Applicant Name");
        sCity = oJSONObject.getString("City");
        sMobile = oJSONObject.getString("Contact No");
        sFatherName = oJSONObject.getString("FatherName");
        sDOB = oJSONObject.getString("Date Of Birth");
        sAddress = oJSONObject.getString("Address");
        sState = oJSONObject.getString("State");
        sPin = oJSONObject.getString("Pin");
        sAccountNo = oJSONObject.getString("Account No");
        sBankName = oJSONObject.getString("Branch Name");
        sBranchName = oJSONObject.getString("BranchCode");
        sIFSCode = oJSONObject.getString("IFSC");
        sNomineeName = oJSONObject.getString("Coapplicant Name");
        sNomineeDOB = oJSONObject.getString("Coapplicant Date Of Birth");
        sNRelation = oJSONObject.getString("CoRelation");
        sPAN = oJSONObject.getString("PAN No");

        Log.d("pfinfo Detail", oJSONObject.getString("Applicant Name"));
    }
    /**
     * Mode is sent as an int property next to four string parameters. A reply of "true" or "TRUE"
     * also counts as success, and any other text counts as failure.
     */
    public boolean UpdatePersonalInfo(String UserID, int Mode,String Param1,String Param2, String Param3, String Param4) {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME2);
        request.addProperty("UserID", UserID);
        request.addProperty("Mode", Mode);
        request.addProperty("Param1", Param1);
        request.addProperty("Param2", Param2);
        request.addProperty("Param3", Param3);
        request.addProperty("Param4", Param4);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION2, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString().equalsIgnoreCase("True");
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null", so the log call always
            // receives a string.
            Log.e("Error pfinfo", String.valueOf(e.getMessage()));
            return false;
        }

    }
    /**
     * Reloads the fields on a background thread by calling getUserName with the stored ID. Its
     * exceptions are printed, and the fields keep whatever values were set before the failure.
     */
    private class ShowPFInfo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                getUserName(sUserID);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
