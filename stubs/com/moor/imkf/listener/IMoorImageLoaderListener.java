// Stand-in for the 7moor customer-service chat SDK's
// com.moor.imkf.listener.IMoorImageLoaderListener.
package com.moor.imkf.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public interface IMoorImageLoaderListener {
    void onLoadStarted(Drawable placeholder);

    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(File file);
}
