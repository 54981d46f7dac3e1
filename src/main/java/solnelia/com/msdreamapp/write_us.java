/*
 * Shows a screen with back and submit image buttons: back closes the activity, and submit only
 * shows a notice dialog through msgbox and sends nothing.
 */
package solnelia.com.msdreamapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class write_us extends Activity {
    private ImageView btnback,btnsubmit;

    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_us);

        btnback=(ImageView)findViewById(R.id.back);
        btnsubmit=(ImageView)findViewById(R.id.submit);


        btnback.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                // Returns to whatever activity sits below this one on the back stack.
                finish();

            }
        });
        btnsubmit.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                msgbox("Gananapati - App","This feature will be available soon.");
            }
        });


    }
    /**
     * Builds and shows a dialog with the given title and text and one OK button; tapping OK closes
     * it, because AlertDialog buttons dismiss their dialog by default.
     */
    public void msgbox(String title,String Message)
    {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(Message);

        dlgAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dlgAlert.create().dismiss();
                    }
                });
        // Cancelable, so the back key also closes the dialog.
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }
}
