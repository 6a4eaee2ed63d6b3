/*
 * Thin wrapper that forwards typed lookups to a TypedArray and adds a default for missing strings.
 * recycle must be called once reading is done, and the adapter must not be used after that.
 */
package com.tordario.keithwang.logistics.widge;

import android.content.res.TypedArray;

public class SimpleTypedArrayAdapter
{
    private TypedArray typedArray;

    public SimpleTypedArrayAdapter(TypedArray typedArray)
    {
        this.typedArray = typedArray;
    }

    public int getColor(int index, int defValue)
    {
        return typedArray.getColor(index, defValue);
    }

    public int getInt(int index, int defValue)
    {
        return typedArray.getInt(index, defValue);
    }

    public int getResourceId(int index, int defValue)
    {
        return typedArray.getResourceId(index, defValue);
    }

    public static SimpleTypedArrayAdapter getInstance(TypedArray typedArray)
    {
        return new SimpleTypedArrayAdapter(typedArray);
    }

    /**
     * TypedArray.getString has no default parameter, so a null result for an absent attribute is
     * replaced by defValue here.
     */
    public String getString(int index, String defValue)
    {
        String result = typedArray.getString(index);
        return result != null ? result : defValue;
    }

    public void recycle()
    {
        typedArray.recycle();
    }
}
