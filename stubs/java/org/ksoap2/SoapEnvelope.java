// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, written from the app's callers.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1; some callers pass the literal 110. */
    public static final int VER11 = 110;

    public int version;

    /** The request, set by the app. */
    public Object bodyOut;

    /** The answer, set by the transport. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
