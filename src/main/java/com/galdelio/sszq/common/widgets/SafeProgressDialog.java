/*
 * A loading dialog that uses the loadingDialog style and the loading layout. It shows only while
 * its owning activity is not finishing and the dialog is not already showing. Dismissal is skipped
 * once the activity has been destroyed.
 */
package com.galdelio.sszq.common.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.galdelio.sszq.common.R;

/**
 * 所属Activity结束时不再显示对话框，销毁后不再关闭对话框，避免异常崩溃
 */
public class SafeProgressDialog extends Dialog {
    private Activity parentActivity;

    public SafeProgressDialog(Context context) {
        super(context, R.style.loadingDialog);

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        parentActivity = (Activity)context;
        setContentView(R.layout.loading);
    }

    @Override
    public void show() {
        if (parentActivity != null && !parentActivity.isFinishing()) {
            if (!isShowing()) {
                super.show();
            }
        }
    }

    @Override
    public void dismiss() {
        if (parentActivity != null && !parentActivity.isDestroyed()) {
            super.dismiss();
        }
    }
}
