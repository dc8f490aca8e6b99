/*
 * Dialog with a message and one button.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lltk.wifimanager.R;

public class MessageDialog extends BaseDialog {
    public MessageDialog(Context context) {
        super(context, R.layout.dialog_message);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
    }

    public void setButton(String text, DialogCallbacks.DialogClickListener listener) {
        // The single button is the positive one, so it runs its listener and then dismisses.
        setPositiveButton(text, listener);
    }
}
