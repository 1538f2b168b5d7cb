/* Stand-in for MultiPicker 1.1 (com.kbeanie.multipicker.api.Picker), not the real library:
 * the request codes the pickers start their activities with. */
package com.kbeanie.multipicker.api;

public final class Picker {

    /** Gallery / document pick of an image. */
    public static final int PICK_IMAGE_DEVICE = 3111;

    /** Photo taken with the camera. */
    public static final int PICK_IMAGE_CAMERA = 4222;

    private Picker() {
    }
}
