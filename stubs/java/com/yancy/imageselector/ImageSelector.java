// Stand-in for ImageSelector (com.yancy.imageselector): opens ImageSelectorActivity for a result.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {

    static final String EXTRA_CONFIG = "config";

    /** The result comes back to activity.onActivityResult with config's request code. */
    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, config.requestCode);
    }
}
