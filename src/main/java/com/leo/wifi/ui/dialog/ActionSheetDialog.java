/*
 * Dialog offering two actions, connect now or type a password, plus a cancel button.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;

import com.lltk.wifimanager.R;

/**
 * Offers to connect now with the found password or to type one.
 */
public class ActionSheetDialog extends BaseDialog {

    public interface ActionSheetListener {
        void onConnectNow();

        void onInputPassword();
    }

    public ActionSheetDialog(Context context) {
        super(context, R.layout.dialog_action_sheet);
    }

    public void setCancelButton(String text, DialogCallbacks.DialogClickListener listener) {
        // Cancel uses the negative button, so it runs its listener and then dismisses.
        setNegativeButton(text, listener);
    }

    public void setActionListener(final ActionSheetListener listener) {
        // These two buttons are not bound through bindButton, so they don't dismiss the dialog;
        // the listener must be non-null.
        findViewById(R.id.dialog_connect_now).setOnClickListener(v -> listener.onConnectNow());
        findViewById(R.id.dialog_input_password).setOnClickListener(v -> listener.onInputPassword());
    }
}
