/*
 * Base for the app's dialogs: a title-less window showing a given layout. The title and the
 * positive and negative buttons are written into that layout's own views.
 */
package com.leo.wifi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog with its own layout; a button calls its listener, if any, then dismisses the dialog.
 */
public abstract class BaseDialog extends Dialog {
    BaseDialog(Context context, int layout) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
    }

    void bindButton(int id, String text, final DialogCallbacks.DialogClickListener listener) {
        TextView button = findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // With a null listener the button only dismisses; otherwise the listener runs first and
        // then the dialog closes.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    /**
     * Returns this so calls can be chained.
     */
    public BaseDialog setPositiveButton(String text, DialogCallbacks.DialogClickListener listener) {
        bindButton(com.lltk.wifimanager.R.id.dialog_positive, text, listener);
        return this;
    }

    public BaseDialog setNegativeButton(String text, DialogCallbacks.DialogClickListener listener) {
        bindButton(com.lltk.wifimanager.R.id.dialog_negative, text, listener);
        return this;
    }

    /**
     * The title goes into the layout's title view, since the window has no title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(com.lltk.wifimanager.R.id.dialog_title)).setText(title);
    }
}
