/* Stand-in for MultiPicker 1.1 (com.kbeanie.multipicker.api.entity.ChosenImage), not the real library:
 * an image a picker wrote into the app's picker folder. The stand-in makes no separate thumbnail, so the
 * thumbnail path is the local image file's path. */
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {

    private final String path;

    public ChosenImage(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return path;
    }
}
