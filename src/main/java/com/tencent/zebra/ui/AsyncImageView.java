package com.tencent.zebra.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.component.media.image.ImageLoader;

/**
 * An ImageView that shows an image from an http(s) URL or a local path, loaded off the UI thread. A result that
 * arrives after the view was given another image is dropped.
 */
public class AsyncImageView extends ImageView implements ImageLoader.ImageLoadListener {
    private String mUrl;
    private boolean mLoaded;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null clears the wanted URL, so any pending result is dropped; nothing loads and the old
     * image stays shown.
     */
    public void setAsyncImage(String url) {
        mUrl = url;
        mLoaded = false;
        if (url != null) {
            // A bitmap returned here is already loaded, so it is shown now through the same path
            // as a late result.
            Bitmap cached = ImageLoader.getInstance().loadImage(url, this);
            if (cached != null) {
                onImageLoaded(url, cached);
            }
        }
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (url.equals(mUrl) && bitmap != null) {
            setImageBitmap(bitmap);
            mLoaded = true;
        }
    }

    /** True once the image of the last setAsyncImage shows. */
    public boolean isAsyncDrawableLoaded() {
        return mLoaded;
    }
}
