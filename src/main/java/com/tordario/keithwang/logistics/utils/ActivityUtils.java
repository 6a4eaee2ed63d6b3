/*
 * Starts activities, with or without a result code, including the city chooser and the
 * add-city-contact screen. The chooser is used by several pages, so its caller tags the launch
 * with a "from" extra. The same value is also stored in a public static field.
 */
package com.tordario.keithwang.logistics.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tordario.keithwang.logistics.ui.ChooseStartCityActivity;
import com.tordario.keithwang.logistics.ui.WriteAddCityContactActivity;
import com.socks.library.KLog;

public class ActivityUtils {

    // 因为选择城市页面在公司信息页面等多页面使用，所以需要标记来自那个回调值。
    public static final String KEY_FROM = "from";
    public static final String From_Start_City = "start_city";
    public static final String From_End_City = "end_city";

    /**
     * Global mutable state: it holds whatever from value was last passed to toChooseCityActivity
     * and starts as From_Start_City.
     */
    public static String from_which = From_Start_City;

    public static void intentTo(Context ctx, Class<?> cls) {
        Intent intent = new Intent(ctx, cls);
        ctx.startActivity(intent);
    }

    public static void intentTo(Activity ctx, Class<?> cls, int requestCode) {
        Intent intent = new Intent(ctx, cls);
        ctx.startActivityForResult(intent, requestCode);
    }

    public static void toChooseCityActivity(Activity ctx, int requestCode, String from) {
        KLog.e("from = " + from + ", requestCode = " + requestCode);
        Intent intent = new Intent(ctx, ChooseStartCityActivity.class);
        intent.putExtra(KEY_FROM, from);
        // The field is set before the launch, so it matches the extra the chooser will receive.
        from_which = from;
        ctx.startActivityForResult(intent, requestCode);
    }

    public static void toWriteCityLineActivity(Activity ctx, int requestCode) {
        Intent intent = new Intent(ctx, WriteAddCityContactActivity.class);
        ctx.startActivityForResult(intent, requestCode);
    }

}
