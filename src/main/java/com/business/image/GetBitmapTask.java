/*
 * Loads a bitmap for an image URL off the main thread, scaled to target pixel bounds, and hands it
 * to a callback on the main thread. The constructors fix the URL, callback and bounds.
 * doInBackground decodes the image, caching the file and retrying once if needed, and
 * onPostExecute reports the result.
 */
package com.business.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

public class GetBitmapTask extends AsyncTask<Void, Void, Bitmap>
{
    private Context mContext;
    private String mImageUrl;
    private Picasso.ResultCallback mCallback;
    private float mWidthPixels;
    private float mHeightPixels;

    public GetBitmapTask(Context context, String imageUrl, float widthPixels, float heightPixels, Picasso.ResultCallback callback)
    {
        if (context != null)
        {
            // The application context is kept so the task holds no Activity reference during the
            // background work.
            mContext = context.getApplicationContext();
        }

        mImageUrl = imageUrl;
        mCallback = callback;

        // A non-positive bound falls back to that screen dimension, e.g. width 0 on a
        // 1080-pixel-wide display becomes 1080.
        if (widthPixels <= 0){
            mWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        }else{
            mWidthPixels = widthPixels;
        }
        if (heightPixels <= 0){
            mHeightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
        }else{
            mHeightPixels = heightPixels;
        }
    }

    public GetBitmapTask(Context context, String imageUrl, Picasso.ResultCallback callback)
    {
        if (context != null)
        {
            mContext = context.getApplicationContext();
        }

        mImageUrl = imageUrl;
        mCallback = callback;

        mWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        mHeightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected Bitmap doInBackground(Void... voids)
    {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(mImageUrl))
        {
            bitmap = BitmapUtils.compressBitmap(mContext, mImageUrl, mWidthPixels, mHeightPixels);
            if (bitmap == null)
            {
                // Not available locally yet: cache the file, then decode again
                if (BitmapUtils.cacheFile(mContext, mImageUrl))
                {
                    bitmap = BitmapUtils.compressBitmap(mContext, mImageUrl, mWidthPixels, mHeightPixels);
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // A zero-byte bitmap counts as a failure, and a null callback drops the result silently.
        if (bitmap != null && bitmap.getByteCount() > 0)
        {
            if (mCallback != null)
                mCallback.onSuccess(bitmap);
        }
        else
        {
            if (mCallback != null)
                mCallback.onError();
        }
    }
}
