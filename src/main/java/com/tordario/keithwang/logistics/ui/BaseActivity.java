/*
 * Base activity that gives subclasses a lazily created Volley request queue and a shared progress
 * dialog. onDestroy dismisses the dialog and cancels queued requests tagged with the activity
 * before stopping the queue, so subclasses should tag their requests with this.
 */
package com.tordario.keithwang.logistics.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.socks.library.KLog;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialog;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.v("call " + getClass().getSimpleName() + " onCreate method");
    }

    /**
     * The queue is created on the first request and reused after that; it is stopped only in
     * onDestroy.
     */
    protected void addRequest(Request request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(request);
    }

    protected void cancelAllRequest(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * The dialog is created once and cannot be dismissed by an outside touch. The isShowing check
     * stops a second show call while it is already visible.
     */
    protected void showDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when showDialog was never called.
     */
    protected void hideDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mRequestQueue != null) {
            // Only requests whose tag is this activity are cancelled; requests with other tags are
            // dropped only by stop() below.
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
