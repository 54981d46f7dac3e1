package solnelia.com.msdreamapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import solnelia.com.msdreamapp.ConnectionDetector;

public class Utility {

    // this is used to show the popup
    public static void alert(String str, String message, Context _context) {

        AlertDialog.Builder alertbox = new AlertDialog.Builder(_context);

        alertbox.setTitle("MSDREAM");
        alertbox.setMessage(message);
        alertbox.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    // Left empty on purpose. The neutral button closes the dialog by itself.
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        alertbox.setCancelable(false);
        alertbox.show();
    }

    // this is used to check if the device is connected to internet or not
    public static boolean isConnectingToInternet(Context _context) {
        ConnectionDetector cd = new ConnectionDetector(_context);
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {
            return true;
        } else {
            return false;
        }
    }
}
