// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, written from
// the app's callers.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Set by every caller; the transport always writes the form an ASMX service expects. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The method's result as a SoapPrimitive, or null when the answer held none. */
    public Object getResponse() {
        return bodyIn;
    }
}
