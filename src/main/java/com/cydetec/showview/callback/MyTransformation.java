/*
 * Picasso calls transform with the loaded bitmap. Its width and height go to the handler as arg1
 * and arg2 of message 6, 500 ms later, and the bitmap passes through.
 */
package com.cydetec.showview.callback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.squareup.picasso.Transformation;

/**
 * Reports the loaded bitmap's size to the handler and returns the bitmap unchanged.
 */
public class MyTransformation implements Transformation {
    private Handler mHandler;

    public MyTransformation(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.arg1 = source.getWidth();
        msg.arg2 = source.getHeight();
        mHandler.sendMessageDelayed(msg, 500);
        return source;
    }

    @Override
    public String key() {
        // Picasso folds this key into its cache key; being constant, every instance shares one
        // identity.
        return "transformation" + " desiredWidth";
    }
}
