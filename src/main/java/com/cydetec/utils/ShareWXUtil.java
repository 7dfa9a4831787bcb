/*
 * Provides a static shareWx entry point that takes a single bitmap.
 */
package com.cydetec.utils;

import android.graphics.Bitmap;

public class ShareWXUtil {


    public static void shareWx(final Bitmap bitmap) {
    }
}
