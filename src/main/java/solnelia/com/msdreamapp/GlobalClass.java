package solnelia.com.msdreamapp;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import solnelia.com.msdreamapp.util.Fonts;

/**
 * Application object holding the logged-in member's id, name and date of joining.
 */
public class GlobalClass extends Application {

    private String UserID;
    private String UserName;
    private String UserDOJ;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the typefaces kept in util.Constants
        Fonts.Apply_Fonts(this);
    }

    public String GetUserID() {
        return UserID;
    }

    public void SetUserID(String userID) {
        UserID = userID;
    }

    public void SetUserName(String userName) {
        UserName = userName;
    }

    public void SetUserDOJ(String userDOJ) {
        UserDOJ = userDOJ;
    }

    /**
     * The OK button only closes the alert.
     */
    public static void showAlertDialog2(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.ic_done_blue_24dp : R.drawable.ic_clear_red_24dp);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
}
