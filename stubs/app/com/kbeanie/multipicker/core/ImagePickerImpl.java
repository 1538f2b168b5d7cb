/* Stand-in for MultiPicker 1.1 (com.kbeanie.multipicker.core.ImagePickerImpl), not the real library:
 * what the camera and gallery pickers share - the activity, the callback and the output folder, which
 * is the folder named by the picker's own preferences (picker.PickerPreferences) under the app's
 * external pictures dir (or its files dir when there is no external storage). */
package com.kbeanie.multipicker.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import picker.PickerPreferences;

public abstract class ImagePickerImpl {

    protected final Activity activity;
    protected final int requestCode;
    protected ImagePickerCallback callback;
    protected String path;

    protected ImagePickerImpl(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Gives a picker rebuilt after recreation the output path the first one returned. */
    public void reinitialize(String path) {
        this.path = path;
    }

    /** Image metadata (size, orientation) is not read by the stand-in, so the setting does nothing. */
    public void shouldGenerateMetadata(boolean generate) {
    }

    /** Handles the result Intent of the started activity. */
    public abstract void submit(Intent data);

    protected void start(Intent intent) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            error("No application can handle this request");
        }
    }

    /** A new, not yet existing file in the picker folder. */
    protected File newImageFile(String extension) {
        File folder = getPickerFolder();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(folder, "IMG_" + stamp + "." + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, "IMG_" + stamp + "_" + i + "." + extension);
        }
        return file;
    }

    private File getPickerFolder() {
        PickerPreferences preferences = new PickerPreferences(activity);
        String folderName = preferences.getFolderName();
        if (folderName == null) {
            // First use: the folder is named after the app and remembered.
            CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
            folderName = (label != null) ? label.toString().replaceAll("[^A-Za-z0-9._-]", "_") : "";
            if (folderName.isEmpty()) folderName = activity.getPackageName();
            preferences.setFolderName(folderName);
        }
        File base = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) base = activity.getFilesDir();
        File folder = new File(base, folderName);
        if (!folder.isDirectory()) folder.mkdirs();
        return folder;
    }

    /** Hands the image file on, or an error when it is missing or empty. */
    protected void deliver(File file) {
        if (file == null || !file.isFile() || file.length() == 0) {
            error("No image was received");
            return;
        }
        if (callback != null) {
            // Called on the caller's thread; the library posts the result to the UI thread.
            callback.onImagesChosen(Collections.singletonList(new ChosenImage(file.getAbsolutePath())));
        }
    }

    protected void error(String message) {
        if (callback != null) callback.onError(message);
    }
}
