/*
 * Captures a camera thumbnail, saves it as a JPEG in the app's pictures folder and posts it with
 * the member id to the upload endpoint in Config. The capture button starts the camera;
 * onActivityResult writes the returned bitmap to a new file held in imageFile, previews it and
 * reveals the upload button. The upload button runs UploadFileToServer, whose doInBackground calls
 * uploadFile on a worker thread to send a multipart request and leave the server's reply, or the
 * exception text, in responseString for onPostExecute to display. UserID is static and set by
 * newInstance, so newInstance has to run before an upload.
 */
package solnelia.com.msdreamapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment that takes a picture with the camera, keeps it as a JPEG and uploads it for the
 * member.
 */
public class ProfilePhoto extends Fragment {

    /**
     * Lets onActivityResult tell the camera's result apart from any other result delivered to this
     * fragment.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    private static String UserID;

    /**
     * Null until a capture succeeds; uploadFile reads it to name and stream the image part.
     */
    private File imageFile;
    /**
     * Set on the worker thread by uploadFile and read on the UI thread in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    private String responseString;

    private Button btnCapturePicture;
    private Button btnUpload;
    private ImageView imgPreview;
    private TextView txtResponse;

    public static ProfilePhoto newInstance(String userID) {
        ProfilePhoto fragment = new ProfilePhoto();
        UserID = userID;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View FragView = inflater.inflate(R.layout.fragment_profile_photo, container, false);

        btnCapturePicture = (Button) FragView.findViewById(R.id.btnCapturePicture);
        btnUpload = (Button) FragView.findViewById(R.id.btnUpload);
        imgPreview = (ImageView) FragView.findViewById(R.id.imgPreview);
        txtResponse = (TextView) FragView.findViewById(R.id.txtResponse);

        btnCapturePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera returns a small picture in the "data" extra
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        });

        // The Upload button is shown once a picture is kept
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UploadFileToServer(getActivity()).execute();
            }
        });

        return FragView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture fails this check, so the previous file, preview and button state
        // stay as they were.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // Every accepted capture gets a fresh file; the name has one-second resolution, so two
            // captures within the same second share a name and the later one overwrites the
            // earlier.
            imageFile = getOutputMediaFile(getActivity());
            try {
                FileOutputStream out = new FileOutputStream(imageFile);
                // Quality 100 asks for the least JPEG compression; the stream is closed here so
                // the file is complete before any upload reads it.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imgPreview.setImageBitmap(photo);
            imgPreview.setVisibility(View.VISIBLE);
            btnUpload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * IMG_<timestamp>.jpg in the Config.IMAGE_DIRECTORY_NAME folder under the app's pictures
     * directory.
     */
    private static File getOutputMediaFile(Context context) {
        File mediaStorageDir = new File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                Config.IMAGE_DIRECTORY_NAME);
        // The folder is created when absent so the FileOutputStream in onActivityResult can create
        // the file inside it.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // The pattern gives names of the form IMG_yyyyMMdd_HHmmss.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Posts the picture ("image") and the member id ("UserID") as multipart/form-data and keeps
     * the server's answer.
     */
    public void uploadFile() {
        // The millisecond suffix makes a boundary unlikely to occur inside the image bytes; each
        // part opens with "--" plus it, and the body ends with "--" plus it plus "--".
        String boundary = "*****" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Config.FILE_UPLOAD_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // First part: the member id as a plain form field.
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"UserID\"\r\n\r\n");
            out.writeBytes(UserID + "\r\n");
            out.writeBytes("--" + boundary + "\r\n");
            // Second part: the file bytes, with the file name passed on as the upload's filename.
            out.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\""
                    + imageFile.getName() + "\"\r\n");
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            FileInputStream in = new FileInputStream(imageFile);
            byte[] buffer = new byte[4096];
            int count;
            // Copies the file in blocks of up to 4096 bytes until read returns -1; a 10000-byte
            // file goes out as 4096, 4096 and 1808.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The leading CRLF ends the image bytes before the closing delimiter.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            out.close();

            // getInputStream waits for the response; an HTTP error status makes it throw, so the
            // catch below turns that into the displayed text.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder answer = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line reply is joined into one string with no
            // separators.
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
            responseString = answer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text becomes what the screen shows in place of a server reply.
            responseString = e.toString();
        }
    }

    private class UploadFileToServer extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public UploadFileToServer(Context context) {
            this._context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Uploading, Please wait...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            uploadFile();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // With no network the alert is shown instead of the reply, and the text view keeps its
            // previous content.
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            if (!cd.isConnectingToInternet()) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            txtResponse.setText(responseString);
        }
    }
}
