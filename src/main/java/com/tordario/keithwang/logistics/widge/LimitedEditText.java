/*
 * An EditText that caps its text length with a single LengthFilter, built from a styled attribute.
 */
package com.tordario.keithwang.logistics.widge;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.tordario.keithwang.logistics.R;

/**
 * EditText whose text is cut at app:limitLength characters (400 when the attribute is absent).
 */
public class LimitedEditText extends AppCompatEditText
{
    private static final int DEFAULT_LIMIT_LENGTH = 400;

    public LimitedEditText(Context context)
    {
        // Passes null attrs, so this constructor always gets the default limit of 400.
        this(context, null);
    }

    public LimitedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        SimpleTypedArrayAdapter typedArray = SimpleTypedArrayAdapter.getInstance(
                context.obtainStyledAttributes(attrs, R.styleable.LimitedEditText));
        int limitLength = typedArray.getInt(R.styleable.LimitedEditText_limitLength, DEFAULT_LIMIT_LENGTH);
        // Recycled right after the one read, since the typed array must not be used after that.
        typedArray.recycle();
        // Replaces any filters set earlier, including one from android:maxLength in XML. Typed,
        // pasted or set text longer than the limit is cut to it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitLength)});
    }
}
