/*
 * Decodes a Base64 image and stores it in the shared Pictures collection, choosing the route by
 * Android version. From Android 10 it goes through MediaStore and needs no permission; before that
 * it writes a file into the public Pictures folder after checking write permission. The result is
 * always a MyResponse, whose data on success is the saved item's URI string.
 */
package com.pelmemex.corelib;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MySaveImg {
    /**
     * Saves a Base64 PNG under filename among the device's pictures. Failures come back as an
     * error response, never as an exception to the page.
     */
    public static MyResponse saveBase64PNG(String base64, String filename) {
        try {
            // Bad Base64 makes decode throw IllegalArgumentException, which is caught below, so
            // nothing is written.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // RELATIVE_PATH places the entry under Pictures; the MIME type is image/png
                // whatever the bytes are.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                ContentResolver resolver = MyContext.AppContext.getContentResolver();
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("MediaStore insert failed: " + filename);
                }
                OutputStream os = resolver.openOutputStream(uri);
                os.write(data);
                os.close();
            } else {
                // before Android 10 the public Pictures folder needs WRITE_EXTERNAL_STORAGE
                if (ContextCompat.checkSelfPermission(MyContext.AppContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyContext.AppActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyConst.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                    // Only the permission dialog starts here and the save is not retried, so the
                    // page must call again after the grant; the error code equals the request
                    // code, which marks this case.
                    return MyResponse.CreateError(MyConst.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, "permission not granted");
                }
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The result of mkdirs is ignored, since it returns false when the folder already
                // exists.
                dir.mkdirs();
                File file = new File(dir, filename);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                uri = Uri.fromFile(file);
            }
            return MyResponse.CreateSuccess("", uri.toString());
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            // The code is the exception's hash code, so it names no fixed kind of failure; msg
            // carries the detail.
            return MyResponse.CreateError(e.hashCode(), e.getMessage());
        }
    }
}
