/*
 * Builds a one-shot request for each image. with makes a fresh instance that holds the context,
 * load pairs it with an address, and into starts a GetBitmapTask that reports back through
 * ResultCallback. On success the bitmap is set on the view before the caller's callback runs. On
 * error the view is left as it was, and only the callback hears of the failure.
 */
package com.business.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads an image from its address into an ImageView through GetBitmapTask (cached on disk).
 */
public class Picasso {
    private final Context context;

    private Picasso(Context context) {
        this.context = context;
    }

    /**
     * Nothing is kept between calls, so each call costs one small new object.
     */
    public static Picasso with(Context context) {
        return new Picasso(context);
    }

    public Request load(String url) {
        return new Request(context, url);
    }

    public interface ResultCallback {
        void onSuccess(Bitmap bitmap);

        void onError();
    }

    public static class Request {
        private final Context context;
        private final String url;

        Request(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public void into(ImageView imageView) {
            into(imageView, null);
        }

        public void into(final ImageView imageView, final ResultCallback callback) {
            // The size is read when into is called; a view that has not been laid out yet reports
            // 0 for both width and height.
            new GetBitmapTask(context, url, imageView.getWidth(), imageView.getHeight(), new ResultCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    // The caller's callback is optional; a null one is skipped in both branches.
                    if (callback != null) {
                        callback.onSuccess(bitmap);
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }).execute();
        }
    }
}
