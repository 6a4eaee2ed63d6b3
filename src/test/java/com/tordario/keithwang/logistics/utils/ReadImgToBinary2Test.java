/*
 * Checks that base64ToBitmap tolerates a destination it cannot create.
 */
package com.tordario.keithwang.logistics.utils;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadImgToBinary2Test {

    /** A picture whose file can't be made (no such folder) is not written, and nothing fails. */
    @Test
    public void base64ToBitmapSkipsAFileThatCannotBeMade() {
        String base64 = ReadImgToBinary2.bitmaptoString(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // This is a relative path whose folder doesn't exist; the test has no assertion and passes
        // as long as no exception escapes.
        ReadImgToBinary2.base64ToBitmap(base64, "no-such-folder/picture.jpg");
    }
}
