// Stand-in for the 7moor customer-service chat SDK's com.moor.imkf.listener.IMoorImageLoader: the
// app supplies it so the chat screen can load images.
package com.moor.imkf.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IMoorImageLoader {

    void loadImage(boolean isGif, boolean downloadOnly, String url, ImageView imageView, int width, int height,
                   float radius, Drawable placeholder, Drawable error, IMoorImageLoaderListener listener);

    void loadVideoImage(String url, ImageView imageView, int placeholderRes, int errorRes, int frame, float corner,
                        IMoorImageLoaderListener listener);

    void clear(ImageView imageView);
}
