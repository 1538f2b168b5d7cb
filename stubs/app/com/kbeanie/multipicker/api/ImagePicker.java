/* Stand-in for MultiPicker 1.1 (com.kbeanie.multipicker.api.ImagePicker), not the real library:
 * starts a pick of one image (ACTION_GET_CONTENT for image/*, request code 3111), copies the picked
 * content into a file in the picker folder and hands that file on. */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.core.ImagePickerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the picked image into the picker folder synchronously on whatever thread calls submit,
 * usually the main thread, and calls the callback before submit returns, unlike the library, which
 * processes picked images on a background thread.
 */
public class ImagePicker extends ImagePickerImpl {

    public ImagePicker(Activity activity) {
        super(activity, Picker.PICK_IMAGE_DEVICE);
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(intent);
    }

    @Override
    public void submit(Intent data) {
        Uri uri = (data != null) ? data.getData() : null;
        if (uri == null && data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            ClipData.Item item = data.getClipData().getItemAt(0);
            uri = item.getUri();
        }
        if (uri == null) {
            error("No image was picked");
            return;
        }

        String extension = null;
        String mimeType = null;
        try {
            mimeType = activity.getContentResolver().getType(uri);
        } catch (RuntimeException e) {
            // The type only picks the file extension; the default below serves.
        }
        if (mimeType != null) extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null) extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) extension = "jpg";

        File file = newImageFile(extension);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                error("The picked image cannot be read");
                return;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            file.delete();
            error("The picked image cannot be read: " + e.getMessage());
            return;
        } finally {
            close(in);
            close(out);
        }
        if (file.length() == 0) file.delete();
        deliver(file);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Nothing left to do with the stream.
        }
    }
}
