/* Stand-in for MultiPicker 1.1 (com.kbeanie.multipicker.api.CameraImagePicker), not the real library:
 * starts the camera (MediaStore.ACTION_IMAGE_CAPTURE, request code 4222) with an output file in the
 * picker folder and hands that file on once the camera has written it. The camera gets the file as a
 * content Uri from a FileProvider the app declares that shares the folder (a file Uri only when none does). */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.kbeanie.multipicker.core.ImagePickerImpl;

import java.io.File;

public class CameraImagePicker extends ImagePickerImpl {

    public CameraImagePicker(Activity activity) {
        super(activity, Picker.PICK_IMAGE_CAMERA);
    }

    /**
     * Starts the camera and returns the path it will write to; keep it and pass it to
     * reinitialize() if the activity is recreated before the result arrives.
     */
    public String pickImage() {
        File file = newImageFile("jpg");
        path = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent);
        return path;
    }

    /** The camera writes to the output file, so the result Intent itself is not needed. */
    @Override
    public void submit(Intent data) {
        deliver(path != null ? new File(path) : null);
    }

    private Uri outputUri(File file) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (!isFileProvider(provider.name) || provider.authority == null) continue;
                    for (String authority : provider.authority.split(";")) {
                        try {
                            return FileProvider.getUriForFile(activity, authority, file);
                        } catch (IllegalArgumentException e) {
                            // This provider does not share the picker folder.
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot happen for the app's own package; fall back to a file Uri.
        }
        return Uri.fromFile(file);
    }

    private static boolean isFileProvider(String className) {
        try {
            return FileProvider.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
