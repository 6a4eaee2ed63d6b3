/*
 * Adapter that turns a list of CoverCityList groups into list rows, one row per departure city
 * with one child view per destination city. getView builds each row from scratch: it shows the
 * departure name and a column of destination names, both with a trailing 市 removed. Tapping the
 * departure opens StartCityContactsActivity, using ids from that group's first destination.
 * Tapping a destination opens ContactsToCityActivity with that destination's own ids. Rows with
 * exactly one destination get a fixed 90dp height and vertically centered content.
 */
package com.tordario.keithwang.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.CoverCity;
import com.tordario.keithwang.logistics.data.CoverCityList;
import com.tordario.keithwang.logistics.ui.ContactsToCityActivity;
import com.tordario.keithwang.logistics.ui.StartCityContactsActivity;
import com.tordario.keithwang.logistics.utils.DensityUtils;
import com.socks.library.KLog;

import java.util.List;

public class LineAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; getCount, getItem and getView all read this same list.
     */
    private List<CoverCityList> dataList;
    private Context context;

    public LineAdapter(Context context, List<CoverCityList> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. The null parent leaves
        // the root without layout params, which is why the height code below has a branch for null
        // params.
        View view = View.inflate(context, R.layout.item_cover_city, null);

        final CoverCityList coverCityList = dataList.get(position);
        TextView startCityTextView = (TextView) view.findViewById(R.id.txt_city);
        String fromCityString = coverCityList.fromCity;
        // Only one trailing 市 character is removed, so "苏州市" is shown as "苏州" and a name without
        // it is shown as is.
        if (fromCityString.endsWith("市")) {
            startCityTextView.setText(fromCityString.substring(0, fromCityString.length() - 1));
        } else {
            startCityTextView.setText(fromCityString);
        }
        startCityTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StartCityContactsActivity.class);
                // The company and city ids for the departure screen come from the first
                // destination, so toCityList must be non-empty when the departure name is tapped,
                // or get(0) throws.
                CoverCity coverCity = coverCityList.toCityList.get(0);
                intent.putExtra("companyId", coverCity.companyId);
                intent.putExtra("fromCityId", coverCity.fromCityId);
                intent.putExtra("endCityId", coverCity.toCityId);
                // The full departure name is passed, including any 市 that the label hid.
                intent.putExtra("fromCityName", coverCityList.fromCity);
                context.startActivity(intent);
            }
        });

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.to_city_layout);
        // Clears any children the layout itself declares before the destinations are appended.
        linearLayout.removeAllViews();
        List<CoverCity> toCityList = coverCityList.toCityList;
        KLog.v("toCityList : " + toCityList.size());
        // Adds one child per destination, in list order; each click listener captures its own
        // coverCity.
        for (final CoverCity coverCity : toCityList) {
            View childView = null;
            // With a single destination the row is forced to 90dp and uses the centered child
            // layout. With more destinations the row keeps its inflated height and stacks the
            // plain child layout.
            if (toCityList.size() == 1) {
                if (view.getLayoutParams() != null) {
                    view.getLayoutParams().height = DensityUtils.dip2px(context, 90f);
                } else {
                    // AbsListView.LayoutParams is used because the row's parent is a list view;
                    // the width matches the parent.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 90f));
                    view.setLayoutParams(layoutParams);
                }
                // 垂直居中的
                childView = View.inflate(context, R.layout.item_cover_city_child_center, null);
            } else {
                childView = View.inflate(context, R.layout.item_cover_city_child, null);
            }

            TextView toCity = (TextView) childView.findViewById(R.id.txt_to_city);
            String toCityString = coverCity.toCity;
            if (toCityString.endsWith("市")) {
                toCity.setText(toCityString.substring(0, toCityString.length() - 1));
            } else {
                toCity.setText(toCityString);
            }
            toCity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ContactsToCityActivity.class);
                    intent.putExtra("companyId", coverCity.companyId);
                    intent.putExtra("fromCityId", coverCity.fromCityId);
                    intent.putExtra("endCityId", coverCity.toCityId);
                    intent.putExtra("toCityName", coverCity.toCity);
                    context.startActivity(intent);
                }
            });

            linearLayout.addView(childView);
            linearLayout.requestLayout();

            // 自我适配
            if (toCityList.size() == 1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                KLog.v("layoutParams is " + layoutParams);
                if (layoutParams != null) {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                }

            }
        }

        return view;
    }
}
