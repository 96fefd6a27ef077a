/*
 * Serves the chat SDK's image requests through Glide, using the application context taken from
 * YKFUtils. loadImage follows one of three paths. When b1 is set, the image is downloaded to a
 * cached file on a new thread, and that file is passed to the listener. When b is set, the image
 * is loaded straight into the view with full disk caching. Otherwise it is decoded as a bitmap
 * into a custom target, which posts it to the view and reports start, success and failure to the
 * listener. loadVideoImage shows a single video frame, and clear cancels Glide's pending work for
 * a view.
 */
package app.kf.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.m7.imkfsdk.R;
import com.moor.imkf.lib.utils.MoorDensityUtil;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

import java.io.File;
import java.util.concurrent.Future;

public class KfImageLoader implements IMoorImageLoader {

    /**
     * Read once when the loader is built; loadImage does nothing while this is null.
     */
    public final Context context = YKFUtils.getInstance().getApplication();


    @Override
    public void clear(ImageView view) {
        Glide.with(context).clear(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(boolean b, boolean b1, String url, ImageView view, int widthImg, int heightImg,
                          float imageradius, Drawable drawableplaceholder, Drawable drawableError, IMoorImageLoaderListener listener) {
        if (context == null)
            return;
        if (b1) {
            //下载到本地
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Future<File> future = Glide.with(context).downloadOnly().load(url)
                            .error(R.drawable.ykfsdk_image_download_fail_icon).submit();
                    try {
                        File cacheFile = future.get();
                        if (listener != null)
                            listener.onResourceReady(cacheFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();


        } else {

            // A caller-supplied placeholder or error drawable wins; when one is null, the SDK's
            // default thumbnail or failure icon is used instead.
            RequestOptions options = new RequestOptions().centerCrop();
            if (drawableplaceholder != null) {
                options.placeholder(drawableplaceholder);
            } else {
                options.placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg);
            }
            if (drawableError != null) {
                options.error(drawableError);
            } else {
                options.error(R.drawable.ykfsdk_image_download_fail_icon);
            }
            if (imageradius > 0) {
                // The corner radius is given in dp and converted to pixels by MoorDensityUtil
                // before being passed to RoundedCorners; a radius of 0 or less leaves the corners
                // square.
                options.apply(RequestOptions.bitmapTransform(new RoundedCorners(MoorDensityUtil.dp2px(imageradius))));
            }
            if (b) {
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).asDrawable().load(url).apply(options).into(view);
            } else {
                options.centerCrop();
                // The size is overridden only when both sides are nonzero. For example, 200×0
                // leaves the size to Glide.
                if (widthImg != 0 && heightImg != 0)
                    options.override(widthImg, heightImg);
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (view != null) {
                                    // The bitmap is set through view.post, so it runs from the
                                    // view's message queue; the listener is told right away
                                    // without waiting for that post.
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setImageBitmap(resource);
                                        }
                                    });
                                }
                                if (listener != null)
                                    listener.onLoadComplete(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                if (listener != null)
                                    listener.onLoadFailed(errorDrawable);
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                if (listener != null)
                                    listener.onLoadStarted(placeholder);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
        }


    }

    @Override
    public void loadVideoImage(String url, ImageView img, int resourceHolder, int resourceFail, int frame, float
            corner, IMoorImageLoaderListener moorImageLoaderListener) {
        RequestOptions options1 = new RequestOptions()
                .placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg)
                .error(R.drawable.ykfsdk_image_download_fail_icon);
        // Glide's frame() takes a time in microseconds and picks the video frame nearest to it.
        // This request always uses the SDK's default placeholder and failure icon.
        Glide.with(context).load(url).frame(frame).apply(options1).into(img);

    }


}
