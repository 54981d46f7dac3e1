package solnelia.com.msdreamapp;

/**
 * Holds app-wide constants: upload endpoint and captured-image folder name.
 */
public class Config {
    // server URL configuration
    public static final String FILE_UPLOAD_URL = "http://192.168.0.104/AndroidFileUpload/fileUpload.php";

    // Directory name to store captured images
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
