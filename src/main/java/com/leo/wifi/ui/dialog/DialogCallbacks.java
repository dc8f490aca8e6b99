/*
 * Holds the click callback that the app's dialog buttons call.
 */
package com.leo.wifi.ui.dialog;

import android.view.View;

public class DialogCallbacks {
    public interface DialogClickListener {
        void onClick(View view);
    }
}
