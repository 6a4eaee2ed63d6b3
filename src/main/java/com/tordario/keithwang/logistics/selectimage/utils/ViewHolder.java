/*
 * Ties one inflated item view to a holder stored in the view's tag, so a recycled row brings its
 * holder back with it.
 */
package com.tordario.keithwang.logistics.selectimage.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Item view holder for CommonAdapter, kept as the item view's tag.
 */
public class ViewHolder {

    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because the list adds the row itself; parent only supplies the
        // layout params.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads this tag back later. A convertView whose tag holds anything else would fail
        // the cast there.
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of convertView, or inflates layoutId when there is none.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The holder comes back unchanged for whatever row the view is now being reused for.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        // Calls findViewById on every call with no caching, so a hot path should keep the result.
        return mConvertView.findViewById(viewId);
    }

    /**
     * Returns this so calls can be chained. Throws ClassCastException if the id does not belong to
     * a TextView.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        return this;
    }
}
