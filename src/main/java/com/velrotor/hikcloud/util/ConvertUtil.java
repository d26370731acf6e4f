package com.velrotor.hikcloud.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Converts native values into forms that a JS page can use.
 */
public class ConvertUtil {

    /**
     * The frame as a PNG data URL ("data:image/png;base64,..."), which an image element can show
     * as it is. A null bitmap gives null.
     */
    public static String convertBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
