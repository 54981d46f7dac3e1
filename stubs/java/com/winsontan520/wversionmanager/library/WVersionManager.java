// Stand-in for WVersionManager (com.winsontan520.wversionmanager.library), written from the app's
// callers (login).
//
// Version file format (what setVersionContentUrl points at): one JSON object, UTF-8,
//     {"version_code": 2, "content": "What is new in this version."}
// version_code is compared with the app's own versionCode (from PackageManager); when it is
// higher, a dialog shows "content" and offers the address given to setUpdateUrl.
package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WVersionManager {

    private final Activity activity;
    private String versionContentUrl;
    private String updateUrl;

    public WVersionManager(Activity activity) {
        this.activity = activity;
    }

    public void setVersionContentUrl(String versionContentUrl) {
        this.versionContentUrl = versionContentUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /** Reads the version file in the background; asks to update when it names a newer version. */
    public void checkVersion() {
        new VersionContentTask().execute(versionContentUrl);
    }

    private void showUpdateDialog(String content) {
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage(content)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    private class VersionContentTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                try {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    return out.toString("UTF-8");
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            try {
                JSONObject version = new JSONObject(result);
                int currentVersionCode = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionCode;
                if (version.getInt("version_code") > currentVersionCode) {
                    showUpdateDialog(version.getString("content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
