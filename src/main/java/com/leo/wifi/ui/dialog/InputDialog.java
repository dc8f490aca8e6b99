/*
 * Password prompt dialog; the caller can show or hide its message, password field and share
 * checkbox one by one.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lltk.wifimanager.R;

/**
 * Asks for a network's password, and whether to share it.
 */
public class InputDialog extends BaseDialog {
    public InputDialog(Context context) {
        super(context, R.layout.dialog_input);
    }

    public void setMessage(String message) {
        TextView view = findViewById(R.id.dialog_message);
        view.setText(message);
        // Setting a message also makes it visible.
        view.setVisibility(View.VISIBLE);
    }

    public void setMessageColor(int color) {
        ((TextView) findViewById(R.id.dialog_message)).setTextColor(color);
    }

    public void setPasswordVisible(boolean visible) {
        // GONE removes the field from the layout rather than only hiding it.
        findViewById(R.id.dialog_password).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSharedableVisible(boolean visible) {
        findViewById(R.id.dialog_sharedable).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String getPassword() {
        // Reads the field's text even while it is hidden.
        return ((EditText) findViewById(R.id.dialog_password)).getText().toString();
    }

    public boolean isSharedable() {
        CheckBox box = findViewById(R.id.dialog_sharedable);
        // A hidden box counts as not shared even when it is checked.
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }
}
