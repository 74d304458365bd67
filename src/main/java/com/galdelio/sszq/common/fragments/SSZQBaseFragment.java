package com.galdelio.sszq.common.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galdelio.sszq.common.widgets.SafeProgressDialog;

/**
 * Base of the framework's fragments, the fragment side of SSZQBaseActivity: a progress dialog
 * that subclasses create when they need it, the input method manager for hiding the keyboard,
 * and toasts that reuse one Toast while the fragment is resumed.
 */
public class SSZQBaseFragment extends Fragment {
    public SafeProgressDialog safePd;
    protected InputMethodManager manager;
    private Toast toast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // As in the activity, the next showToast after a pause builds a fresh Toast.
        toast = null;
    }

    @Override
    public void onDestroy() {
        if (safePd != null) {
            safePd.dismiss();
        }
        super.onDestroy();
    }

    public void showToast(String str) {
        showToast(str, Toast.LENGTH_SHORT);
    }

    public void showToast(String str, int duration) {
        // A fragment that is no longer attached has no context to show a toast in.
        if (getContext() == null) return;
        // While the fragment is resumed, a second message replaces the text of the toast already
        // showing rather than queueing another one.
        if (toast != null && isResumed()) {
            toast.setText(str);
        } else {
            toast = Toast.makeText(getContext(), str, duration);
        }
        toast.show();
    }
}
