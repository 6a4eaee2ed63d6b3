/*
 * Converts images to and from Base64 text. A Bitmap or an image file is compressed to JPEG at
 * quality 50 and encoded with Base64.DEFAULT flags. In the other direction, a Base64 string is
 * decoded and written as a quality-100 JPEG under /sdcard/ with the given name. A null bitmap
 * gives an empty string, while a null path or an unreadable file gives null.
 */
package com.tordario.keithwang.logistics.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.socks.library.KLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadImgToBinary2 {

    public static String bitmaptoString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        if (bitmap == null) {
            return "";
        }

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Quality 50 of 100 trades image detail for a shorter encoded string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bStream);
        byte[] bytes = bStream.toByteArray();

        // Base64.DEFAULT wraps the output into lines, so the result contains newline characters.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static String imageToBase64(final String path) {
        KLog.e("imagePath :  " + path);
        if (path != null) {
            Bitmap bitmap = null;
            if (path != null && path.length() > 0) {
                bitmap = readBitmap(path);
            }
            // A path that is empty or cannot be decoded leaves bitmap null, and the method returns
            // null rather than an empty string.
            if (bitmap == null) {
                return null;
            }

            String imgBase64 = null;

            ByteArrayOutputStream baos = null;

            try {
                baos = new ByteArrayOutputStream();
                // 压缩位图
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                baos.flush();
                baos.close();

                // 转换为字节数组
                byte[] byteArray = baos.toByteArray();
                // 转换为字符串
                imgBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

            } catch (Exception e) {
                KLog.e("===========" + e);
            } finally {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    KLog.e("========IOException===" + e);
                }
            }
            return imgBase64;

        } else {
            return null;
        }


    }

    /**
     * BitmapFactory.decodeFile returns null for a file it cannot decode; any exception is
     * swallowed here, so callers only ever see null.
     */
    private static Bitmap readBitmap(String photoBgPath) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(photoBgPath);
        } catch (Exception ex) {
        }
        return bm;

    }


    // 将Base64字符串解码成图片，并以JPEG格式保存到/sdcard/下的指定文件
    public static void base64ToBitmap(String base64Data, String name) {


        byte[] bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);

        //二进制数组转换成Bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray,
                0, bitmapArray.length);


        // The file goes directly into /sdcard/ under the caller's name; an existing file with that
        // name is overwritten.
        final File myCaptureFile = new File("/sdcard/", name);
        //压缩到文件
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(myCaptureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Quality 100 writes the decoded image with the least JPEG loss; whatever compress
        // returns, the stream is closed before the method ends.
        boolean isTu = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                outputStream);
        if (isTu) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


}
