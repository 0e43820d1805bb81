// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Result of CropImageView.cropAsync(), delivered on the main thread.
 */
public interface CropCallback {

    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
