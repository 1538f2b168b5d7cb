/* Stand-in for MultiPicker 1.1 (com.kbeanie.multipicker.api.callbacks.ImagePickerCallback), not the real
 * library: receives the images a picker produced, or the reason it produced none. */
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback {

    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}
