// Stand-in for base-adapter (com.zhy.base.adapter): tells MultiItemCommonAdapter each row's layout and type.
package com.zhy.base.adapter.abslistview;

public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);
}
