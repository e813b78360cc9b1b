/*
 * Stand-in for the image-fetching library's view, which no package registry serves: a small
 * working replacement. It shows the placeholder, fetches the image URL off the main thread,
 * then on the main thread shows the decoded bitmap and calls onImageFetched, or calls
 * onImageFailure when the fetch or the decode fails.
 */
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private static final ExecutorService FETCHER = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FetchableImageViewListener listener;
    private String currentUrl;

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    public void setImage(final String url, int placeholderDrawableId) {
        currentUrl = url;
        setImageResource(placeholderDrawableId);
        FETCHER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may have been given another URL meanwhile.
                        if (!url.equals(currentUrl)) {
                            return;
                        }
                        if (bitmap == null) {
                            if (listener != null) listener.onImageFailure(url);
                            return;
                        }
                        setImageBitmap(bitmap);
                        if (listener != null) listener.onImageFetched(bitmap, url);
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
