/*
 * One static, mutable list shared by every screen. The paths in it stay until something clears it.
 */
package com.tordario.keithwang.logistics.selectimage.imageloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the paths of the selected pictures; screens clear it when they close.
 */
public class MyAdapter {

    public static List<String> mSelectedImage = new ArrayList<>();
}
