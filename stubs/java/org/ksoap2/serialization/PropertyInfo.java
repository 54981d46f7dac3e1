// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo, written from the app's
// callers: they only create it; SoapObject keeps its parameters in it.
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public Object value;
}
