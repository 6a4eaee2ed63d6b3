/*
 * One editable contact row with name and phone fields plus add and delete controls. A click on
 * either control is forwarded to the registered OnDynamicContactListener along with this row. The
 * surrounding code can then insert or remove rows, since the row itself adds or removes nothing.
 * The visibility setters let that code show or hide each control per row.
 */
package com.tordario.keithwang.logistics.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tordario.keithwang.logistics.R;

public class DynamicAddContactLayout extends RelativeLayout implements View.OnClickListener
{
    private EditText editName;
    private EditText editPhone;
    private View addView;
    private View deleteView;

    private OnDynamicContactListener mListener;

    public DynamicAddContactLayout(Context context)
    {
        super(context);
        // Inflating with this as root attaches the children directly, so the findViewById calls in
        // initView find them.
        inflate(context, R.layout.widget_add_contact, this);
        initView();
    }

    public DynamicAddContactLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.widget_add_contact, this);
        initView();
    }

    private void initView()
    {
        editPhone = findViewById(R.id.edit_phone_1);
        editName = findViewById(R.id.edit_contact_1);
        addView = findViewById(R.id.txt_add);
        // The row is the click listener for both controls, and onClick tells them apart by view
        // id.
        addView.setOnClickListener(this);
        deleteView = findViewById(R.id.txt_subtraction);
        deleteView.setOnClickListener(this);
    }

    public void setOnDynamicContactListener(OnDynamicContactListener l)
    {
        mListener = l;
    }

    /**
     * The text is trimmed, so input of only whitespace yields an empty string; the same holds for
     * getPhoneNumber.
     */
    public String getContactName()
    {
        return editName.getText().toString().trim();
    }

    public String getPhoneNumber()
    {
        return editPhone.getText().toString().trim();
    }

    /**
     * With no listener set, clicks are ignored. Passing this tells the listener which row was
     * clicked.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.txt_subtraction:
                if (mListener != null)
                {
                    mListener.onDeleteClick(this, view);
                }
                break;
            case R.id.txt_add:
                if (mListener != null)
                {
                    mListener.onAddClick(this, view);
                }
                break;
        }
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE;
     * setDeleteViewVisibility takes the same values.
     */
    public void setAddViewVisibility(int visibility)
    {
        addView.setVisibility(visibility);
    }

    public void setDeleteViewVisibility(int visibility)
    {
        deleteView.setVisibility(visibility);
    }

    /**
     * The first argument is the row that was clicked and the second is the control inside it.
     */
    public interface OnDynamicContactListener
    {
        void onAddClick(View dynamicLayout, View addView);

        void onDeleteClick(View dynamicLayout, View deleteView);
    }

}
